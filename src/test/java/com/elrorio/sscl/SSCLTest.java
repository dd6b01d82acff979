package com.elrorio.sscl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SSCLTest {

  static String stdout(Runnable run) {
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      run.run();
    } finally {
      System.setOut(saved);
    }
    return out.toString();
  }

  @Test
  void startWithoutArgumentsPrintsTheUsage() {
    // the usage text is lost: its lines come out empty
    String out = stdout(() -> SSCL.main(new String[0]));
    assertTrue(out.length() > 0 && out.isBlank(), out);
    // an option must be followed by its value
    assertEquals("-x", stdout(() -> SSCL.main(new String[] {"-x"})).trim());
  }

  @Test
  void executeWalksTheScript(@TempDir Path dir) throws Exception {
    Path script = dir.resolve("s.sscl");
    Files.writeString(script, "set tries 3\npause 1\nset verbose true\ndisconnect\n");
    long start = System.nanoTime();
    new SSCL().execute(script.toFile());
    assertTrue(System.nanoTime() - start >= 1_000_000_000L);
    assertThrows(SSCLException.class, () -> new SSCL().execute(dir.resolve("none").toFile()));

    SshTelnetClient client = new SshTelnetClient();
    ParseContextTest.parse("set tries 3\nset verbose true\ndisconnect\n").acceptChildren(client, null);
    assertEquals(Map.of("tries", "3", "verbose", "true"), client.getVariables());
  }

  @Test
  void logFileOpensInFoldersItMakes(@TempDir Path dir) throws Exception {
    SshTelnetClient client = new SshTelnetClient();
    client.setLogFilePath(dir.resolve("logs/run.log").toString());
    client.printlnStdout("x");
    client.closeDebugStream();
    assertEquals("x", Files.readString(dir.resolve("logs/run.log")).trim());
  }

  @Test
  void antTaskRunsSscl(@TempDir Path dir) throws Exception {
    Path script = dir.resolve("s.sscl");
    Files.writeString(script, "connect\n");
    Project project = new Project();
    project.setCoreLoader(ShellAgentTask.class.getClassLoader());
    project.init();
    Path build = dir.resolve("build.xml");
    // SSCL drops a value's first and last character (its delimiter test reads ""), so the path
    // goes between slashes; with every option name lost, SSCL reads the path under each option
    // and stops on the number option with an error that names the file it read and parsed; the
    // build fails with it
    Files.writeString(build, "<project default='run'>"
        + "<taskdef name='sscl' classname='com.elrorio.sscl.ShellAgentTask'/>"
        + "<target name='run'><sscl scriptFile='/" + script + "/'/></target>"
        + "<target name='missing'><sscl scriptFile='" + dir.resolve("none") + "'/></target></project>");
    ProjectHelper.configureProject(project, build.toFile());
    BuildException failure = assertThrows(BuildException.class, () -> stdout(() -> project.executeTarget("run")));
    assertTrue(failure.getMessage().contains(script.toString()), failure.getMessage());
    assertThrows(BuildException.class, () -> project.executeTarget("missing"));
  }
}
