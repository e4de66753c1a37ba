/*
 * Checks the machine-level files written beside the state files (States, Ping.h, Ping.mm,
 * Ping_Includes.h, Ping_Variables.h and Ping_VarRefs.mm) through the window's jobs. Each job runs
 * via MiDordaLinTest's edt helper so the work happens on the event thread.
 */
package my.dordalin;

import static my.dordalin.MiDordaLinTest.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The machine's own generated files, as the window's jobs write them.
 */
class TextMachineTest {

    @TempDir File folder;
    final MiDordaLin win = new MiDordaLin();

    String read(String name) throws IOException {
        return Files.readString(new File(folder, "Ping.machine/" + name).toPath());
    }

    @Test
    void newMachineHasAllSixFiles() throws Exception {
        edt(() -> win.NewMachine(folder, "Ping"));
        assertEquals("", read("States"));
        assertEquals("", read("Ping_Includes.h"));
        assertTrue(read("Ping.h").contains("class Ping: public CLMachine"));
        assertTrue(read("Ping.mm").contains("Ping *CLM_Create_Ping(int mid, const char *name)"));
        assertTrue(read("Ping_Variables.h").endsWith("//\n\n"));
        assertTrue(read("Ping_VarRefs.mm").contains("Ping *_m = static_cast<Ping *>(_machine);\n\n#pragma clang diagnostic push"));
    }

    @Test
    void machineFilesFollowTheStates() throws Exception {
        // Adding A and B and then deleting A leaves B as the only state, at index 0. The states
        // array and the count must shrink to 1, and every reference to A must disappear.
        edt(() -> { win.NewMachine(folder, "Ping"); win.AddState("A"); win.AddState("B"); win.SwitchState("A"); win.DeleteState(); });
        String h = read("Ping.h");
        assertTrue(h.contains("\t\tCLState *_states[1];\n") && h.contains("numberOfStates() const { return 1; }"));
        String mm = read("Ping.mm");
        assertTrue(mm.contains("#include \"State_B.h\"\n\n"));
        assertTrue(mm.contains("{\n\t_states[0] = new FSMPing::State::B;\n\n\tsetInitialState(_states[0]);\n}"));
        assertTrue(mm.contains("{\n\tdelete _states[0];\n}"));
        assertFalse(mm.contains("State_A") || mm.contains("_states[1]"));
    }

    @Test
    void machinesOwnFilesSurviveASave() throws Exception {
        edt(() -> { win.NewMachine(folder, "Ping"); win.AddState("A"); });
        // The includes file is written outside the editor. The save must leave it as written
        // rather than regenerating it empty, as NewMachine created it.
        Files.writeString(new File(folder, "Ping.machine/Ping_Includes.h").toPath(), "#include <cmath>\n");
        edt(() -> win.SaveMachine());
        assertEquals("#include <cmath>\n", read("Ping_Includes.h"));
    }
}
