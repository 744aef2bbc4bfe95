/*
 * Runs a fixed set of threads that each take paths from one shared unbounded queue and hand them
 * to a single shared Task. Callers put paths, wait for the queue to drain, interrupt the threads,
 * then join them, in that order.
 */
package alleNor;

import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;

class WorkerPool {

    private final LinkedBlockingQueue<Path> queue = new LinkedBlockingQueue<>();
    private final Thread[] workers;

    WorkerPool(Args args, ProgramState state, int threads) {
        // One Task instance serves every thread, so its accept runs concurrently.
        Task task = new Task(args, state);
        workers = new Thread[threads];
        for (int i = 0; i < threads; i++) {
            workers[i] = new Thread(() -> {
                try {
                    // The loop only ends through interruption; a worker busy in accept finishes
                    // that call, then its next take throws at once because the interrupt flag
                    // stays set.
                    while (true)
                        task.accept(queue.take());
                } catch (InterruptedException e) {
                    // interrupted once the queue ran empty: nothing is left to take
                }
            });
            workers[i].start();
        }
    }

    void put(Path path) throws InterruptedException {
        queue.put(path);
    }

    /**
     * Polls every 10 ms; an empty queue still allows taken paths to be in progress.
     */
    void awaitEmpty() throws InterruptedException {
        while (!queue.isEmpty())
            Thread.sleep(10);
    }

    void interrupt() {
        for (Thread worker : workers)
            worker.interrupt();
    }

    void join() throws InterruptedException {
        for (Thread worker : workers)
            worker.join();
    }
}
