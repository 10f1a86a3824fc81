// Stand-in for the ads SDK's shared thread pool.
package threading;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPool {

    public static final Executor executor = Executors.newCachedThreadPool();
}
