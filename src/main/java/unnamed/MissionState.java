package unnamed;

import java.util.ArrayList;

public final class MissionState
{
	public int type;
	public int target;
	public ArrayList<String> lines = new ArrayList<>();

	public int progress;
	public int id;
	public int stars;
	public boolean finished;

	public boolean paused;

	/**
	 * The id, stars, target, type and lines carry over; progress and finished restart at
	 * zero/false, and paused is left false.
	 */
	public static MissionState copy(MissionState source)
	{
		MissionState copy = new MissionState();
		// Cloning gives the copy its own list, so line edits do not reach the source state.
		copy.lines = (ArrayList<String>) source.lines.clone();
		copy.id = source.id;
		copy.stars = source.stars;
		copy.target = source.target;
		copy.type = source.type;
		copy.progress = 0;
		copy.finished = false;
		return copy;
	}
}
