package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

public final class TaskQueue
{

    public TaskQueue(int count)
    {
        maxTasks = count;
        if (maxTasks >= 5)
        {
            maxTasks = 4;
        }
    }

    private ArrayList<AsyncTask> tasks = new ArrayList<AsyncTask>();
    private ArrayList<Object> pendingResults = new ArrayList<Object>();
    /**
     * The requested count, lowered to 4 when it is 5 or more.
     */
    private int maxTasks = 2;
}
