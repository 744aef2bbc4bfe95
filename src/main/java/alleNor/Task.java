/*
 * Compares a file under the first root with the file at the same relative path under the second
 * root, reading both in pooled chunks. Bytes, mismatches and unexpected exceptions are counted in
 * the shared ProgramState. A file missing on either side, or a bad path, is ignored without
 * counting an error.
 */
package alleNor;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;

class Task implements Consumer<Path> {

    private final Args args;
    private final ProgramState state;

    Task(Args args, ProgramState state) {
        this.args = args;
        this.state = state;
    }

    @Override
    public void accept(Path path) {
        try {
            long cnt = state.count().incrementAndGet();
            if (cnt % 1000 == 0)
                System.out.println(cnt);
            // The relative part is the path string minus the length of path0. For example, path0
            // "/a", path1 "/b" and file "/a/x/y" give "/x/y" and target "/b/x/y".
            String rel = path.toString().substring(args.path0().length());
            Path target = Path.of(args.path1() + rel);
            byte[] buf0 = BufferPool.get();
            byte[] buf1 = BufferPool.get();

            try (RandomAccessFile raf0 = new RandomAccessFile(path.toFile(), "r");
                 RandomAccessFile raf1 = new RandomAccessFile(target.toFile(), "r")) {

                while (true) {
                    int len0 = raf0.read(buf0);
                    int len1 = raf1.read(buf1);

                    // Differing read counts, including one file reaching end (-1) before the
                    // other, count as a length mismatch.
                    if (len0 != len1) {
                        System.out.println(rel + ": Length mismatch");
                        state.countErr().incrementAndGet();
                        break;
                    }

                    if (len0 > -1) {
                        // Only the first file's bytes are counted, and this happens before the
                        // comparison, so a mismatching chunk is still counted.
                        state.bytes().addAndGet(len0);
                        if (!Arrays.equals(
                                buf0, 0, len0,
                                buf1, 0, len1)) {
                            System.out.println(rel + ": Data mismatch");
                            state.countErr().incrementAndGet();
                            break;
                        }
                    }

                    // Both reads returned -1 here, so both files ended together with equal
                    // content.
                    if (len0 <= -1) break;
                }
            } finally {
                // Buffers go back to the pool even when reading throws.
                BufferPool.put(buf0);
                BufferPool.put(buf1);
            }
        } catch (NoSuchFileException | FileNotFoundException | InvalidPathException e) {
            // ignore
        } catch (Exception e) {
            System.out.println(path + ": Exception: " + e.getClass().getName() + " " + e.getMessage());
            state.countErr().incrementAndGet();
        }
    }
}
