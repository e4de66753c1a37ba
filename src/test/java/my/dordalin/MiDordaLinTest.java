/*
 * Tests drive a MiDordaLin window through its job methods on the Swing event thread. Each test
 * builds the machine Ping in a JUnit temporary folder and checks two things: the files written
 * under Ping.machine, and the panel maps the window shows. JUnit makes a new instance per test, so
 * every test starts with a fresh folder and a fresh window. The edt helper runs a job and rethrows
 * its IOException on the test thread. The reopened helper loads the same directory into a second
 * window, so its checks see what reached disk, not what the first window still holds in memory.
 */
package my.dordalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mxgraph.model.mxCell;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The machine editor's jobs, run through the window's methods on a machine in a temporary folder.
 */
class MiDordaLinTest {

    @TempDir File folder;
    final MiDordaLin win = new MiDordaLin();

    /** Runs jobs on the event thread, where the menu runs them. */
    static void edt(MiDordaLin.Job job) throws Exception {
        // A one-element array is used because the lambda can only capture effectively final
        // locals. It carries the checked exception out of the event thread so the test fails with
        // it rather than losing it.
        IOException[] failure = new IOException[1];
        SwingUtilities.invokeAndWait(() -> {
            try { job.run(); } catch (IOException e) { failure[0] = e; }
        });
        if (failure[0] != null) throw failure[0];
    }

    /** The machine Ping with the states A, B and C, C current. */
    void ping() throws Exception {
        edt(() -> { win.NewMachine(folder, "Ping"); win.AddState("A"); win.AddState("B"); win.AddState("C"); });
    }

    /**
     * file("") resolves to the Ping.machine directory itself, which is what reopened and
     * machineFiles open or list.
     */
    File file(String name) { return new File(folder, "Ping.machine/" + name); }

    String read(String name) throws IOException { return Files.readString(file(name).toPath()); }

    /** Ping opened in a window of its own. */
    MiDordaLin reopened() throws Exception {
        MiDordaLin other = new MiDordaLin();
        edt(() -> other.OpenMachine(file("")));
        return other;
    }

    /** Every file of Ping, by name. */
    Map<String, String> machineFiles() throws IOException {
        Map<String, String> contents = new TreeMap<>();
        // Only the top level of the directory is listed. The TreeMap keeps names sorted so a
        // failed equality prints in a stable order.
        for (File f : file("").listFiles()) contents.put(f.getName(), Files.readString(f.toPath()));
        return contents;
    }

    @Test
    void newMachineIsADirectoryWithAnEmptyStatesFile() throws Exception {
        edt(() -> win.NewMachine(folder, "Ping"));
        assertEquals("", read("States"));
        assertEquals("Ping.machine", win.getTitle());
    }

    @Test
    void openMachineShowsItsStatesAndTransitions() throws Exception {
        ping();
        edt(() -> { win.SwitchState("A"); win.AddTransition("B", "x > 1"); });
        MiDordaLin other = reopened();
        assertEquals(Set.of("A", "B", "C"), other.panel.states.keySet());
        assertEquals(Set.of("A->B:x > 1\n"), other.panel.transition_strings.keySet());
    }

    @Test
    void selectingAStateKeepsWhatWasTypedForTheStateLeft() throws Exception {
        ping();
        // The text is typed while C is current, since ping leaves C current. Switching to A must
        // show A's own empty text, and switching back must restore C's.
        edt(() -> { win.onEntry.setText("c = 1;\n"); win.SwitchState("A"); });
        assertEquals("", win.onEntry.getText());
        edt(() -> win.SwitchState("C"));
        assertEquals("c = 1;\n", win.onEntry.getText());
    }

    @Test
    void saveWritesTheEditorsTextAndTheStatesFile() throws Exception {
        ping();
        edt(() -> { win.onExit.setText("c = 0;\n"); win.SaveMachine(); });
        assertEquals("c = 0;\n", read("State_C_OnExit.mm"));
        assertEquals("A\nB\nC\n", read("States"));
    }

    @Test
    void addStateWritesItsFilesAndMakesItCurrent() throws Exception {
        edt(() -> { win.NewMachine(folder, "Ping"); win.AddState("A"); });
        assertTrue(file("State_A.h").exists() && file("State_A.mm").exists() && file("State_A_VarRefs.mm").exists());
        assertEquals("A\n", read("States"));
        assertEquals(Set.of("A"), win.panel.states.keySet());
        // A newly added state becomes current, so later transition and delete jobs apply to it.
        assertEquals("A", win.current.myName);
    }

    @Test
    void deleteStateRemovesItsFilesAndTheTransitionsIntoIt() throws Exception {
        ping();
        edt(() -> {
            win.SwitchState("A"); win.AddTransition("B", "toB");
            win.SwitchState("B"); win.AddTransition("A", "toA"); win.DeleteState();
        });
        // Deleting B must remove both B's own transition file and A's transition into B; C has no
        // transitions and is untouched.
        assertFalse(file("State_B.h").exists() || file("State_B_Transition_0.expr").exists());
        assertFalse(file("State_A_Transition_0.expr").exists());
        assertEquals("A\nC\n", read("States"));
        assertEquals(Set.of("A", "C"), win.panel.states.keySet());
        assertTrue(win.panel.transition_strings.isEmpty());
    }

    @Test
    void deletingAStateRenumbersTheTargetsOfTheOthers() throws Exception {
        ping();
        edt(() -> {
            // C gets transition 0 to C and transition 1 to A. Deleting A drops C->A and shifts C
            // from index 2 to 1. After reopening, states.get(1) is C, and its transition 0 must
            // now target 1.
            win.SwitchState("C"); win.AddTransition("C", "self"); win.AddTransition("A", "back");
            win.SwitchState("A"); win.DeleteState();
        });
        MiDordaLin other = reopened();
        assertEquals(Set.of("C->C:self\n"), other.panel.transition_strings.keySet());
        assertEquals(1, other.states.get(1).stateID(0));
    }

    @Test
    void addTransitionDoesNothingPastTheCapacity() throws Exception {
        ping();
        edt(() -> {
            win.SwitchState("A");
            // The <= makes one call more than the capacity. That extra call must leave the count,
            // the edges and the files unchanged.
            for (int i = 0; i <= TextState.INITIAL_TOTAL_NUMBER_OF_TRANSITIONS; i++) win.AddTransition("B", "e" + i);
        });
        assertEquals("e0\n", read("State_A_Transition_0.expr"));
        assertEquals(TextState.INITIAL_TOTAL_NUMBER_OF_TRANSITIONS, win.current.get_numTransitionsOut());
        assertEquals(TextState.INITIAL_TOTAL_NUMBER_OF_TRANSITIONS, win.panel.transition_strings.size());
        assertFalse(file("State_A_Transition_10.expr").exists());
    }

    @Test
    void removeTransitionKeepsEachExpressionWithItsTarget() throws Exception {
        ping();
        edt(() -> {
            win.SwitchState("A");
            win.AddTransition("A", "a"); win.AddTransition("B", "b"); win.AddTransition("C", "c");
            // Removing transition 0 (A->A) shifts b and c down to slots 0 and 1, so the slot-2
            // file must go. Reopening checks each expression still pairs with its original target.
            win.RemoveTransition(0);
        });
        assertEquals(Set.of("A->B:b", "A->C:c"), win.panel.transition_strings.keySet());
        assertFalse(file("State_A_Transition_2.expr").exists());
        assertEquals(Set.of("A->B:b\n", "A->C:c\n"), reopened().panel.transition_strings.keySet());
    }

    @Test
    void raiseTransitionSwapsItWithTheOneBefore() throws Exception {
        ping();
        // States are indexed A=0, B=1, C=2. After the swap, slot 0 holds c, and the header's
        // Transition_0 default target becomes 2, C's index.
        edt(() -> { win.SwitchState("A"); win.AddTransition("B", "b"); win.AddTransition("C", "c"); win.RaiseTransition(1); });
        assertEquals("c\n", read("State_A_Transition_0.expr"));
        assertTrue(read("State_A.h").contains("Transition_0(int toState = 2)"));
    }

    @Test
    void editTransitionReplacesItsExpressionAndEdge() throws Exception {
        ping();
        edt(() -> { win.SwitchState("A"); win.AddTransition("B", "x"); win.EditTransition(0, "y"); });
        assertEquals("y\n", read("State_A_Transition_0.expr"));
        assertEquals(Set.of("A->B:y"), win.panel.transition_strings.keySet());
    }

    @Test
    void autoLayoutPlacesTheStatesApart() throws Exception {
        ping();
        // The states are added without positions of their own, so distinct rectangles show
        // AutoLayout moved them apart.
        edt(() -> { win.SwitchState("A"); win.AddTransition("B", "x"); win.panel.AutoLayout(); });
        assertNotEquals(((mxCell) win.panel.states.get("A")).getGeometry().getRectangle(),
                ((mxCell) win.panel.states.get("B")).getGeometry().getRectangle());
    }

    /** Once saved by the editor, a machine opened and saved again keeps every file, includes and variables too. */
    @Test
    void machineOpenedAndSavedAgainGivesTheSameFiles() throws Exception {
        ping();
        edt(() -> { win.SwitchState("A"); win.includes.setText("#include <cmath>\n"); win.AddTransition("B", "x > 1"); win.SaveMachine(); });
        // A declaration is appended outside the editor so the round trip must carry hand edits
        // through an open and a save.
        Files.writeString(file("State_A_Variables.h").toPath(), read("State_A_Variables.h") + "int count;\n");
        edt(() -> { win.OpenMachine(file("")); win.SaveMachine(); });
        Map<String, String> saved = machineFiles();
        assertEquals("#include <cmath>\n", saved.get("State_A_Includes.h"));
        // The generated variables header ends in "//\n\n", as TextMachineTest checks for the
        // machine's own file, and the hand-added line must follow it intact.
        assertTrue(saved.get("State_A_Variables.h").endsWith("//\n\nint count;\n"));
        // A second open-and-save must reproduce the first snapshot exactly, so saving is stable
        // once a machine has been saved by the editor.
        edt(() -> { win.OpenMachine(file("")); win.SaveMachine(); });
        assertEquals(saved, machineFiles());
    }
}
