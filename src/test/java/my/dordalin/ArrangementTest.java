/*
 * Checks the window's two modes and its arrangement of machines against real machine directories
 * in a temporary folder. Before each test the window creates Pong and then Ping, so the
 * arrangement holds both in that order and Ping stays open in CLFSM_MODE. Each window call goes
 * through edt, and the assertions then read the window's fields, panel and menu bar.
 */
package my.dordalin;

import static my.dordalin.MiDordaLinTest.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's two modes and the arrangement of machines, saved as XMI.
 */
class ArrangementTest {

    @TempDir File folder;
    final MiDordaLin win = new MiDordaLin();

    /** Pong, then Ping with the states A and B and a transition A to B; Ping is open. */
    @BeforeEach
    void twoMachines() throws Exception {
        // NewMachine opens each machine it creates, so AddState and AddTransition act on Ping;
        // SwitchState("A") makes A current, so the transition runs from A to B.
        edt(() -> {
            win.NewMachine(folder, "Pong");
            win.NewMachine(folder, "Ping"); win.AddState("A"); win.AddState("B");
            win.SwitchState("A"); win.AddTransition("B", "x");
        });
    }

    /** The machines of a window's arrangement, name and directory. */
    static List<String> machines(MiDordaLin window) {
        List<String> machines = new ArrayList<>();
        // Each entry joins name and directory, so comparing two such lists checks both fields and
        // their order.
        for (LlfsmFiles m : window.arrangement) machines.add(m.machineNamePlain + " " + m.machineDirName);
        return machines;
    }

    @Test
    void switchModeShowsTheArrangementOrTheMachine() throws Exception {
        edt(() -> win.SetMode(Mode.META_MODEL_MODE));
        assertEquals(Set.of("Pong", "Ping"), win.panel.states.keySet());
        assertTrue(win.panel.transition_strings.isEmpty());
        // Menu 1 is State and item 0 is "Add state...", which needs an open machine and is
        // disabled outside CLFSM_MODE.
        assertFalse(win.getJMenuBar().getMenu(1).getItem(0).isEnabled());
        edt(() -> win.SetMode(Mode.CLFSM_MODE));
        assertEquals(Set.of("A", "B"), win.panel.states.keySet());
        assertEquals(Set.of("A->B:x"), win.panel.transition_strings.keySet());
        assertTrue(win.getJMenuBar().getMenu(1).getItem(0).isEnabled());
    }

    @Test
    void clickOnAMachineOpensIt() throws Exception {
        edt(() -> { win.SetMode(Mode.META_MODEL_MODE); win.SwitchState("Pong"); });
        assertEquals("Pong.machine", win.getTitle());
        assertEquals(Mode.CLFSM_MODE, win.mode);
        // Pong was created with an empty States file, so opening it leaves the panel with no
        // states.
        assertTrue(win.panel.states.isEmpty());
    }

    @Test
    void saveArrangementWritesXmiWithTheExtension() throws Exception {
        // Reopening Pong must not add it twice, since OpenMachine skips a directory already held;
        // the name has no .xmi ending, so SaveArrangement appends it.
        edt(() -> { win.OpenMachine(new File(folder, "Pong.machine")); win.SaveArrangement(new File(folder, "arrangement")); });
        String xmi = Files.readString(new File(folder, "arrangement.xmi").toPath());
        assertTrue(xmi.contains("<xmi:XMI xmlns:xmi=\"http://www.omg.org/XMI\" xmi:version=\"2.0\">"));
        String pong = "<machine directory=\"" + new File(folder, "Pong.machine") + "\" name=\"Pong\"/>";
        // Equal first and last index means Pong's element occurs exactly once.
        assertEquals(xmi.indexOf(pong), xmi.lastIndexOf(pong));
        assertTrue(xmi.indexOf(pong) > 0 && xmi.indexOf(pong) < xmi.indexOf("name=\"Ping\""));
    }

    @Test
    void openArrangementReplacesTheOneHeldWithTheSameMachinesInOrder() throws Exception {
        File file = new File(folder, "arrangement.xmi");
        edt(() -> win.SaveArrangement(file));
        MiDordaLin other = new MiDordaLin();
        // Solo is in the other window's arrangement before the open, so equal lists show that
        // OpenArrangement replaces the arrangement rather than adding to it.
        edt(() -> { other.NewMachine(folder, "Solo"); other.SetMode(Mode.META_MODEL_MODE); other.OpenArrangement(file); });
        assertEquals(machines(win), machines(other));
        assertEquals(Set.of("Pong", "Ping"), other.panel.states.keySet());
    }

    @Test
    void filterAcceptsXmiFilesAndDirectories() throws Exception {
        MyMetaModelMachineCustomFilter filter = new MyMetaModelMachineCustomFilter();
        assertTrue(filter.accept(new File(folder, "a.xmi")) && filter.accept(folder));
        assertFalse(filter.accept(new File(folder, "Ping.machine/States")));
    }
}
