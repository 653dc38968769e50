package org.cocos2dx.lib.social;

/**
 * One queued leaderboard load: the Google leaderboard id, the engine's own id for it, the load
 * type (0-3, see Cocos2dxSocialGooglePlay.sendNextLBRequest) and how many scores to load.
 */
public class LbRequest
{
	final String idGoogle;
	final int id;
	final int type;
	final int count;

	public LbRequest(String idGoogle, int id, int type, int count)
	{
		this.idGoogle = idGoogle;
		this.id = id;
		this.type = type;
		this.count = count;
	}
}
