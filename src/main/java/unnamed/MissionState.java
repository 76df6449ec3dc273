package unnamed;

import java.util.ArrayList;

public final class MissionState
{
	public int tier;
	public int stage;
	public ArrayList<String> tags = new ArrayList<>();

	public int kills;
	public int score;
	public int lives;
	public boolean finished;

	public boolean paused;

	/**
	 * Score, lives, stage, tier and tags carry over; kills and finished restart at zero/false, and
	 * paused is left false.
	 */
	public static MissionState copy(MissionState source)
	{
		MissionState copy = new MissionState();
		// Cloning gives the copy its own list, so tag edits do not reach the source state.
		copy.tags = (ArrayList<String>) source.tags.clone();
		copy.score = source.score;
		copy.lives = source.lives;
		copy.stage = source.stage;
		copy.tier = source.tier;
		copy.kills = 0;
		copy.finished = false;
		return copy;
	}
}
