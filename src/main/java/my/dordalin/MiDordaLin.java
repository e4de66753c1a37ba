package my.dordalin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The main window: the machine drawn in a VisualPanel and, beside it, an editor for the current
 * state. Each menu item asks for its input and hands it to one public method, which does the work.
 * In META_MODEL_MODE the panel shows the arrangement: the machines created or opened, each once.
 */
public class MiDordaLin extends JFrame {

    /** A job of a menu item; it may fail on the machine's files. */
    interface Job { void run() throws IOException; }

    /**
     * Builds the window: the panel, the state editor and the menus.
     */
    public MiDordaLin() {
        super("MiDordaLin");
        panel.mainWin = this;
        
        JPanel editor = new JPanel();
        editor.setLayout(new BoxLayout(editor, BoxLayout.Y_AXIS));
        editor.add(stateName);
        editor.add(titled(onEntry, "OnEntry"));
        editor.add(titled(onExit, "OnExit"));
        editor.add(titled(internal, "Internal"));
        editor.add(titled(includes, "Includes"));
        editor.add(titled(transitionList, "Transitions"));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, editor);
        split.setDividerLocation(700);
        add(split);
        
        JMenu machine = new JMenu("Machine");
        item(machine, "New machine...", () -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                NewMachine(chooser.getSelectedFile().getParentFile(), chooser.getSelectedFile().getName());
        });
        item(machine, "Open...", () -> {
            JFileChooser chooser = new JFileChooser();
            if (mode == Mode.META_MODEL_MODE) chooser.setFileFilter(new MyMetaModelMachineCustomFilter());
            else chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
            if (mode == Mode.META_MODEL_MODE) OpenArrangement(chooser.getSelectedFile());
            else OpenMachine(chooser.getSelectedFile());
        });
        item(machine, "Save", () -> {
            if (mode == Mode.CLFSM_MODE) {
                SaveMachine();
                return;
            }
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new MyMetaModelMachineCustomFilter());
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) SaveArrangement(chooser.getSelectedFile());
        });
        item(machine, "Auto layout", () -> panel.AutoLayout());
        
        JMenu state = new JMenu("State");
        machineItems.add(item(state, "Add state...", () -> {
            String name = ask("State name", "");
            if (name != null) AddState(name);
        }));
        stateItems.add(item(state, "Delete state", () -> DeleteState()));
        
        JMenu transition = new JMenu("Transition");
        stateItems.add(item(transition, "Add transition...", () -> {
            Object target = JOptionPane.showInputDialog(this, "Target state", getTitle(),
                    JOptionPane.QUESTION_MESSAGE, null, names().toArray(), null);
            String expression = target == null ? null : ask("Expression", "");
            if (expression != null) AddTransition((String) target, expression);
        }));
        stateItems.add(item(transition, "Remove transition", () -> {
            if (transitionList.getSelectedIndex() >= 0) RemoveTransition(transitionList.getSelectedIndex());
        }));
        stateItems.add(item(transition, "Raise priority", () -> {
            if (transitionList.getSelectedIndex() > 0) RaiseTransition(transitionList.getSelectedIndex());
        }));
        stateItems.add(item(transition, "Edit expression...", () -> {
            int index = transitionList.getSelectedIndex();
            String expression = index < 0 ? null : ask("Expression", current.iTHtransitionExpression(index));
            if (expression != null) EditTransition(index, expression);
        }));
        
        JMenu modes = new JMenu("Mode");
        ButtonGroup group = new ButtonGroup();
        for (Mode m : Mode.values()) {
            modeItems[m.ordinal()] = new JRadioButtonMenuItem(m.toString());
            modeItems[m.ordinal()].addActionListener(e -> SetMode(m));
            group.add(modeItems[m.ordinal()]);
            modes.add(modeItems[m.ordinal()]);
        }
        
        JMenuBar bar = new JMenuBar();
        bar.add(machine);
        bar.add(state);
        bar.add(transition);
        bar.add(modes);
        setJMenuBar(bar);
        SetMode(mode);
        
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(1100, 750);
    }
    
    /**
     * Creates a machine directory with the machine's files and an empty States file, and opens it.
     * @param folder folder to create the machine in
     * @param name machine name without extension
     */
    public void NewMachine(File folder, String name) throws IOException {
        File directory = new File(folder, name + TEXT.MACHINE_DIRECTORY_EXTENSION);
        if (!directory.mkdir()) throw new IOException("Cannot create " + directory);
        LlfsmFiles newFiles = new LlfsmFiles(name, TEXT.MACHINE_DIRECTORY_EXTENSION);
        newFiles.set_machineDirName(directory.getPath());
        new TextMachine(newFiles).output_new_machine(new ArrayList<>());
        OpenMachine(directory);
    }
    
    /**
     * Reads a machine directory: its States file and each state's files. The machine joins the
     * arrangement unless it is there already, and the window shows it in CLFSM_MODE.
     * @param directory the machine directory, ending with TEXT.MACHINE_DIRECTORY_EXTENSION
     */
    public void OpenMachine(File directory) throws IOException {
        List<String> names = Files.readAllLines(Paths.get(directory + TEXT.STATES_FILENAME));
        String name = directory.getName();
        files = new LlfsmFiles(name.substring(0, name.length() - TEXT.MACHINE_DIRECTORY_EXTENSION.length()),
                TEXT.MACHINE_DIRECTORY_EXTENSION);
        files.set_machineDirName(directory.getPath());
        setTitle(files.get_machineNameExt());
        if (arrangement.stream().noneMatch(m -> m.machineDirName.equals(files.machineDirName))) arrangement.add(files);
        
        states.clear();
        for (String stateName : names) {
            TextState s = new TextState(stateName, files.machineDirName, files.machineNamePlain);
            s.readFiles();
            states.add(s);
        }
        current = states.isEmpty() ? null : states.get(0);
        showCurrent();
        SetMode(Mode.CLFSM_MODE);
    }
    
    /**
     * Shows the current machine's states and transitions (CLFSM_MODE), or one vertex a machine
     * of the arrangement (META_MODEL_MODE), where the state and transition items are disabled.
     * @param newMode mode of the window
     */
    public void SetMode(Mode newMode) {
        mode = newMode;
        modeItems[mode.ordinal()].setSelected(true);
        panel.clearTransitions();
        panel.cleartransition_strings();
        panel.clearStates();
        if (mode == Mode.CLFSM_MODE) {
            for (TextState s : states) panel.AddState(s.myName);
            for (TextState s : states)
                for (int i = 0; i < s.get_numTransitionsOut(); i++)
                    panel.AddTransition(s.myName, states.get(s.stateID(i)).myName, s.iTHtransitionExpression(i));
        } else {
            for (LlfsmFiles m : arrangement) panel.AddState(m.machineNamePlain);
        }
        panel.AutoLayout();
        showTransitions();
    }
    
    /**
     * Writes the arrangement as XMI: one machine element a machine, with its name and directory.
     * @param file the file; a name the meta-model filter does not accept gets the .xmi extension
     */
    public void SaveArrangement(File file) throws IOException {
        if (!new MyMetaModelMachineCustomFilter().accept(file))
            file = new File(file.getPath() + "." + TEXT.ARRANGEMENT_MODEL_EXTENSION);
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("xmi:XMI");
            root.setAttribute("xmlns:xmi", "http://www.omg.org/XMI");
            root.setAttribute("xmi:version", "2.0");
            document.appendChild(root);
            for (LlfsmFiles m : arrangement) {
                Element machine = document.createElement("machine");
                machine.setAttribute("name", m.machineNamePlain);
                machine.setAttribute("directory", m.machineDirName);
                root.appendChild(machine);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e);
        }
    }
    
    /**
     * Reads an arrangement written by SaveArrangement in place of the one held, and shows it.
     * @param file the XMI file
     */
    public void OpenArrangement(File file) throws IOException {
        try {
            NodeList machines = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("machine");
            arrangement.clear();
            for (int i = 0; i < machines.getLength(); i++) {
                Element machine = (Element) machines.item(i);
                LlfsmFiles m = new LlfsmFiles(machine.getAttribute("name"), TEXT.MACHINE_DIRECTORY_EXTENSION);
                m.set_machineDirName(machine.getAttribute("directory"));
                arrangement.add(m);
            }
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
        SetMode(Mode.META_MODEL_MODE);
    }
    
    /**
     * Writes every state with the editor's text, and the machine's States, M.h and M.mm.
     */
    public void SaveMachine() throws IOException {
        keepEditor();
        for (TextState s : states) s.output_state();
        new TextMachine(files).output_machine(names());
    }
    
    /**
     * Called by the panel when a vertex is selected: in CLFSM_MODE the editor shows that state, in
     * META_MODEL_MODE that machine of the arrangement is opened.
     * @param name state or machine name
     */
    public void SwitchState(String name) {
        if (mode == Mode.CLFSM_MODE) {
            select(states.get(names().indexOf(name)));
            return;
        }
        for (LlfsmFiles m : arrangement) {
            if (m.machineNamePlain.equals(name)) {
                run(() -> OpenMachine(new File(m.machineDirName)));
                return;
            }
        }
    }
    
    /**
     * Adds a state to the machine and makes it the current one.
     * @param name state name
     */
    public void AddState(String name) throws IOException {
        TextState s = new TextState(name, files.machineDirName, files.machineNamePlain);
        s.output_state();
        states.add(s);
        new TextMachine(files).output_machine(names());
        panel.AddState(name);
        select(s);
    }
    
    /**
     * Deletes the current state with its files, its transitions and those into it. The targets of
     * the other states are renumbered so that each still names the same state.
     */
    public void DeleteState() throws IOException {
        int index = states.indexOf(current);
        current.delete_state();
        for (int i = 0; i < current.get_numTransitionsOut(); i++)
            panel.RemoveTransition(current.myName, states.get(current.stateID(i)).myName, current.iTHtransitionExpression(i));
        for (TextState s : states) {
            if (s == current) continue;
            for (int i = s.get_numTransitionsOut() - 1; i >= 0; i--) {
                if (s.stateID(i) == index) removeTransition(s, i);
                else if (s.stateID(i) > index) s.myTransitionTargets[i]--;
            }
            s.output_state();
        }
        panel.RemoveState(current.myName);
        states.remove(current);
        new TextMachine(files).output_machine(names());
        current = null;
        showCurrent();
    }
    
    /**
     * Adds a transition from the current state.
     * @param target name of the target state
     * @param expression transition expression
     */
    public void AddTransition(String target, String expression) throws IOException {
        int n = current.get_numTransitionsOut();
        current.addTransition(names().indexOf(target), expression);
        if (current.get_numTransitionsOut() > n) panel.AddTransition(current.myName, target, expression);
        showTransitions();
    }
    
    /**
     * Removes a transition of the current state; the later ones move up.
     * @param index transition index
     */
    public void RemoveTransition(int index) throws IOException {
        removeTransition(current, index);
        current.output_state();
        showTransitions();
    }
    
    /**
     * Swaps a transition of the current state with the one before it.
     * @param index transition index, at least 1
     */
    public void RaiseTransition(int index) throws IOException {
        current.swapTransition(index - 1, index);
        current.output_state();
        showTransitions();
    }
    
    /**
     * Changes the expression of a transition of the current state.
     * @param index transition index
     * @param expression new transition expression
     */
    public void EditTransition(int index, String expression) throws IOException {
        String target = states.get(current.stateID(index)).myName;
        panel.RemoveTransition(current.myName, target, current.iTHtransitionExpression(index));
        current.set_iTHtransitionExpression(index, expression);
        current.output_state();
        panel.AddTransition(current.myName, target, expression);
        showTransitions();
    }
    
    /**
     * Starts the program.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MiDordaLin().setVisible(true));
    }
    
    /**
     * Removes a transition of a state, moving the later ones up; the caller writes the state.
     */
    private void removeTransition(TextState s, int index) throws IOException {
        int n = s.get_numTransitionsOut();
        String target = states.get(s.stateID(index)).myName;
        String expression = s.iTHtransitionExpression(index);
        s.delete_the_LAST_STATE_TRANSITION_EXP_FILES(s.myName);
        for (int j = index; j < n - 1; j++) s.shiftTransition(j);
        s.set_numTransitionsOut(n - 1);
        panel.RemoveTransition(s.myName, target, expression);
    }
    
    /**
     * Keeps what was typed for the current state, then shows another one.
     */
    private void select(TextState s) {
        keepEditor();
        current = s;
        showCurrent();
    }
    
    /**
     * Puts the editor's text into the current state's fields.
     */
    private void keepEditor() {
        if (current == null) return;
        current.myOnEntry = onEntry.getText();
        current.myOnExit = onExit.getText();
        current.myInternal = internal.getText();
        current.myIncludes = includes.getText();
    }
    
    /**
     * Fills the editor with the current state, or empties it when there is none.
     */
    private void showCurrent() {
        TextState shown = current == null ? new TextState("", null, null) : current;
        stateName.setText("State: " + shown.myName);
        onEntry.setText(shown.myOnEntry);
        onExit.setText(shown.myOnExit);
        internal.setText(shown.myInternal);
        includes.setText(shown.myIncludes);
        showTransitions();
    }
    
    /**
     * Lists the current state's transitions and enables the items that can act.
     */
    private void showTransitions() {
        boolean editing = mode == Mode.CLFSM_MODE;
        for (JMenuItem item : machineItems) item.setEnabled(editing && files != null);
        for (JMenuItem item : stateItems) item.setEnabled(editing && current != null);
        transitionLines.clear();
        for (int i = 0; current != null && i < current.get_numTransitionsOut(); i++)
            transitionLines.addElement(i + ": " + states.get(current.stateID(i)).myName + "  " + current.iTHtransitionExpression(i));
    }
    
    /**
     * The state names in the order of the States file.
     */
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (TextState s : states) names.add(s.myName);
        return names;
    }
    
    /**
     * Asks for a text.
     * @return the answer, or null for Cancel or an empty answer
     */
    private String ask(String question, String initial) {
        Object answer = JOptionPane.showInputDialog(this, question, getTitle(), JOptionPane.QUESTION_MESSAGE, null, null, initial);
        return answer == null || answer.toString().isEmpty() ? null : answer.toString();
    }
    
    /**
     * Adds an item to a menu that runs a job.
     */
    private JMenuItem item(JMenu menu, String label, Job job) {
        JMenuItem item = menu.add(label);
        item.addActionListener(e -> run(job));
        return item;
    }
    
    /**
     * Runs a job; an IOException from it is shown in a message dialog.
     */
    private void run(Job job) {
        try {
            job.run();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * A component in a scroll pane with a title.
     */
    private static JScrollPane titled(java.awt.Component component, String title) {
        JScrollPane scroll = new JScrollPane(component);
        scroll.setBorder(new TitledBorder(title));
        return scroll;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Data Members">
    /** Names of the open machine; null until one is created or opened */
    LlfsmFiles files;
    /** States of the open machine, in the order of its States file */
    final ArrayList<TextState> states = new ArrayList<>();
    /** The state shown in the editor; null when there is none */
    TextState current;
    /** The machines created or opened, each once, in order */
    final ArrayList<LlfsmFiles> arrangement = new ArrayList<>();
    /** What the panel shows */
    Mode mode = Mode.CLFSM_MODE;
    
    final VisualPanel panel = new VisualPanel();
    final JLabel stateName = new JLabel();
    final JTextArea onEntry = new JTextArea(5, 30);
    final JTextArea onExit = new JTextArea(5, 30);
    final JTextArea internal = new JTextArea(5, 30);
    final JTextArea includes = new JTextArea(3, 30);
    final DefaultListModel<String> transitionLines = new DefaultListModel<>();
    final JList<String> transitionList = new JList<>(transitionLines);
    
    /** The Mode menu's items, by ordinal */
    private final JRadioButtonMenuItem[] modeItems = new JRadioButtonMenuItem[Mode.values().length];
    /** Items that need an open machine */
    private final List<JMenuItem> machineItems = new ArrayList<>();
    /** Items that need a current state */
    private final List<JMenuItem> stateItems = new ArrayList<>();
    // </editor-fold>
}
