/*
 * Tests alleNor.Main end to end by writing paired file trees under dir/0 and dir/1, running it
 * with five arguments, and checking exit code, standard output and standard error. Cases cover
 * mismatched and missing files, skipping, a zero time limit and too few arguments.
 */
package alleNor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Runs alleNor.Main in a child JVM, since it ends with System.exit

class MainTest {

    @TempDir
    Path dir;

    /**
     * Both are set by each call to run and read by the assertions after it.
     */
    private String out;
    private String err;

    /**
     * A null content1 leaves the file absent under dir/1; rel starts with a slash, so "0" +
     * "/sub/data" resolves to dir/0/sub/data.
     */
    private void write(String rel, String content0, String content1) throws Exception {
        Path file0 = dir.resolve("0" + rel);
        Files.createDirectories(file0.getParent());
        Files.writeString(file0, content0);
        if (content1 != null) {
            Path file1 = dir.resolve("1" + rel);
            Files.createDirectories(file1.getParent());
            Files.writeString(file1, content1);
        }
    }

    /**
     * Standard output is read fully before waitFor, and standard error goes to a file, so a full
     * pipe cannot stall the child.
     */
    private int run(String... args) throws Exception {
        // Launches the same java binary and classpath as the test JVM.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "alleNor.Main"));
        cmd.addAll(List.of(args));
        // The err file sits in dir itself, outside both compared trees.
        Path errFile = dir.resolve("err");
        Process process = new ProcessBuilder(cmd).redirectError(errFile.toFile()).start();
        out = new String(process.getInputStream().readAllBytes());
        int code = process.waitFor();
        err = Files.readString(errFile);
        return code;
    }

    private int run(int threads, int skip, int timeLimit) throws Exception {
        // Arguments go in the order path0, path1, threads, skip, timeLimit.
        return run(dir + "/0", dir + "/1", "" + threads, "" + skip, "" + timeLimit);
    }

    @Test
    void checkCopyPrintsMismatchesAndCountsEveryFile() throws Exception {
        // 1200 equal files over three subdirectories, plus the three below, give 1203 files under
        // dir/0.
        for (int i = 0; i < 1200; i++)
            write("/sub" + i % 3 + "/f" + i, "same " + i, "same " + i);
        write("/sub/data", "abc", "abd");
        write("/length", "abc", "abcd");
        write("/missing", "abc", null);

        // Exit code 1 is expected when some file does not match.
        assertEquals(1, run(4, 0, 60000));
        assertTrue(out.startsWith("Args[path0=" + dir + "/0, path1=" + dir + "/1, threads=4, skip=0, timeLimit=60000]\n"), out);
        assertTrue(out.contains("\n/sub/data: Data mismatch\n"), out);
        assertTrue(out.contains("\n/length: Length mismatch\n"), out);
        // Splitting with limit -1 yields one more piece than occurrences, so exactly two mismatch
        // lines are required and the missing file prints neither.
        assertEquals(2, out.split("mismatch", -1).length - 1, out);
        assertTrue(out.contains("\n1000\n"), out);
        assertTrue(out.contains("\nFiles checked: 1203\n"), out);
        // Two errors are expected although three files differ from or lack their counterpart.
        assertTrue(out.endsWith("\nErrors: 2\n"), out);
    }

    @Test
    void skipPassesOverTheFirstFiles() throws Exception {
        for (int i = 0; i < 5; i++)
            write("/f" + i, "abc", "abd");

        // With 5 files and skip 2, three differing files are checked and each counts as an error.
        assertEquals(1, run(2, 2, 60000));
        assertTrue(out.contains("\nFiles checked: 3\n"), out);
        assertTrue(out.endsWith("\nErrors: 3\n"), out);
    }

    @Test
    void timeLimitStopsTheWalkAfterWhatIsQueued() throws Exception {
        for (int i = 0; i < 5; i++)
            write("/f" + i, "abc", "abc");

        // A zero time limit lets only one file through, with no errors and exit code 0.
        assertEquals(0, run(2, 0, 0));
        assertTrue(out.contains("\nTime limit reached\n"), out);
        assertTrue(out.contains("\nFiles checked: 1\n"), out);
        assertTrue(out.endsWith("\nErrors: 0\n"), out);
    }

    @Test
    void fewerThanFiveArgumentsPrintUsageOnly() throws Exception {
        // Four arguments print usage to standard error, nothing to standard output, and exit with
        // 0.
        assertEquals(0, run(dir + "/0", dir + "/1", "2", "0"));
        assertEquals("", out);
        assertTrue(err.startsWith("Usage: "), err);
    }
}
