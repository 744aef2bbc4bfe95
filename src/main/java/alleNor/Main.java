/*
 * Walks the tree under the first path and hands each regular file past the skip count to a worker
 * pool. The walk stops early once the time limit, counted from program start, is reached. After
 * the walk, the pool is waited on, interrupted and joined in that order. Workers and the final
 * report share one ProgramState holding the start time and atomic counters. The exit status is 1
 * if any error was counted.
 */
package alleNor;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.TERMINATE;

// Producer -> one long blocking queue of tasks
// Consumer -> threads consuming tasks, doing some work, printing status

public class Main {

    public static void main(String[] args) throws Exception {
        Args parsedArgs = parseArgs(args);
        if (parsedArgs == null) return;
        // The start time is taken before the walk, so both the time limit and the reported
        // duration include walking.
        ProgramState state = new ProgramState(System.currentTimeMillis(), new AtomicLong(), new AtomicLong(), new AtomicLong());

        WorkerPool workerPool = new WorkerPool(parsedArgs, state, parsedArgs.threads());
        walk(parsedArgs, state, workerPool);

        // after producing is done, wait for consumers to be done and then exit
        workerPool.awaitEmpty();
        workerPool.interrupt();
        workerPool.join();

        printStats(state);

        System.exit(state.countErr().get() > 0 ? 1 : 0);
    }

    private static Args parseArgs(String[] args) {
        // Arguments beyond the fifth are ignored, and a non-numeric count throws
        // NumberFormatException.
        if (args.length < 5) {
            System.err.println("Usage: alleNor.java <Path0> <Path1> <threads> <skip> <timeLimit ms>");
            return null;
        }
        Args parsedArgs = new Args(args[0], args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
        System.out.println(parsedArgs);
        return parsedArgs;
    }

    private static void printStats(ProgramState state) {
        Duration dur = Duration.ofMillis(System.currentTimeMillis() - state.start());
        System.out.println("Took: " + dur.toString());
        System.out.println("Files checked: " + state.count().get());
        // Throughput uses whole seconds and integer division, so runs under one second print none
        // and avoid dividing by zero; for example, 3221225472 bytes in 2 seconds gives 1536 Mib/s.
        if (dur.toSeconds() > 0) {
            System.out.println("Throughput: " + state.bytes().get() / dur.toSeconds() / 1024 / 1024 + " Mib/s");
        }
        System.out.println("Errors: " + state.countErr().get());
    }

    private static void walk(Args parsedArgs, ProgramState state, WorkerPool workerPool) throws IOException {

        // skip files, time limit and submit data to consumers

        AtomicLong walkTreeCounter = new AtomicLong();

        Files.walkFileTree(Path.of(parsedArgs.path0()), new FileVisitor<>() {

            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                return CONTINUE;
            }


            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if (attrs.isRegularFile()) {

                    // The counter includes skipped files, so with skip 10 the first ten regular
                    // files are passed over and the eleventh is submitted.
                    if (walkTreeCounter.incrementAndGet() > parsedArgs.skip()) {
                        try {
                            // An interrupt while handing a file to the pool ends the whole walk.
                            workerPool.put(file);
                        } catch (InterruptedException e) {
                            return FileVisitResult.TERMINATE;
                        }
                    }
                }

                // The clock is checked after every visited file, including skipped and non-regular
                // ones, but not on directories.
                boolean timeLimitReached = System.currentTimeMillis() - state.start() >=
                        parsedArgs.timeLimit();
                if (timeLimitReached)
                    System.out.println("Time limit reached");
                return timeLimitReached ? TERMINATE : CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                // Entries that cannot be read are passed over without counting an error.
                return CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                return CONTINUE;
            }
        });
    }
}
