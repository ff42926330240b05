package ve.usb.gcl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * For the tests: writes a GCL source into a folder, compiles it through Syntax.main and runs the
 * program it makes in a child JVM.
 */
public class GclRun {

    /** Code run with System.err captured. */
    public interface Body {
        void run() throws Exception;
    }

    /** Runs body and returns what it printed on System.err, which is restored afterwards. */
    public static String err(Body body) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            body.run();
        } finally {
            System.setErr(err);
        }
        return out.toString("UTF-8");
    }

    /** Writes text as dir/name.gcl in UTF-8; returns its path. */
    public static String source(File dir, String name, String text) throws Exception {
        File src = new File(dir, name + ".gcl");
        Files.write(src.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return src.getPath();
    }

    /**
     * Writes name.gcl, compiles it with the options given before its path, then turns them off
     * again (-NO -NA -NV -J); returns what the compiler printed.
     */
    public static String compile(File dir, String name, String text, String... options) throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList(options));
        args.add(source(dir, name, text));
        args.addAll(Arrays.asList("-NO", "-NA", "-NV", "-J"));
        return err(() -> Syntax.main(args.toArray(new String[0])));
    }

    /**
     * Runs the compiled class name in dir with assertions on, the JVM flags and the UTF-8 standard
     * input; returns its output.
     */
    public static String run(File dir, String name, String input, String... flags) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-ea");
        cmd.addAll(Arrays.asList(flags));
        cmd.addAll(Arrays.asList("-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), name));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String res = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return res;
    }
}
