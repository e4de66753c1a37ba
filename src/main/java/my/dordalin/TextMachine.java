package my.dordalin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * The generated files of a machine itself, beside those of its states, in the machine directory:
 * States, M.h and M.mm, which follow the states, and M_Includes.h, M_Variables.h and M_VarRefs.mm,
 * which are the machine's own to edit.
 */
public class TextMachine {
    
    /** Names of the machine */
    LlfsmFiles files;
    
    // text machine constructor
    public TextMachine(LlfsmFiles theFiles) {
        files = theFiles;
    }
    
    /**
     * Writes all six files of a new machine.
     * @param stateNames state names in States order
     */
    public void output_new_machine(List<String> stateNames) throws IOException {
        output_machine(stateNames);
        output_MACHINE_INCLUDES_H();
        output_MACHINE_VARIABLES_H();
        output_MACHINE_VARREFS_MM();
    }
    
    /**
     * Writes the files that follow the states: States, M.h and M.mm.
     * @param stateNames state names in States order; the first is the initial state
     */
    public void output_machine(List<String> stateNames) throws IOException {
        output_STATES(stateNames);
        output_MACHINE_H(stateNames.size());
        output_MACHINE_MM(stateNames);
    }
    
    /** What a file of the machine holds */
    private interface Content { void write(BufferedWriter out) throws IOException; }
    
    /**
     * Writes one file of the machine. Open and write errors are printed, then thrown on.
     */
    private void output_file(String fileName, Content content) throws IOException {
        BufferedWriter out = null;
        try {
            // Open the file
            FileWriter fstream = new FileWriter(fileName);
            out = new BufferedWriter(fstream);
            content.write(out);
        } catch (IOException e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
    
    /** File name of the machine's file with this suffix, e.g. "Ping.machine/Ping.h" */
    private String machineFile(String suffix) {
        return files.machineDirName + File.separator + files.machineNamePlain + suffix;
    }
    
    /** Writes one line, indented by tabs */
    private static void line(BufferedWriter out, int tabs, String text) throws IOException {
        for (int i = 0; i < tabs; i++) out.write("\t");
        out.write(text);
        out.newLine();
    }
    
    private void output_STATES(List<String> stateNames) throws IOException {
        output_file(files.machineDirName + TEXT.STATES_FILENAME, out -> {
            for (String name : stateNames) line(out, 0, name);
        });
    }
    
    private void output_MACHINE_H(int numberOfStates) throws IOException {
        String m = files.machineNamePlain;
        output_file(machineFile(TEXT.MACHINE_H), out -> {
            BannerOut.output_file_banner(out, m + TEXT.MACHINE_H);
            line(out, 0, TEXT.IFNDEF_PREFIX + m + TEXT.IFNDEF_POST);
            line(out, 0, TEXT.DEF_PREFIX + m + TEXT.IFNDEF_POST);
            out.newLine();
            line(out, 0, TEXT.INCLUDE_CLMachine);
            out.newLine();
            line(out, 0, TEXT.NAMESPACE_FSM);
            line(out, 0, TEXT.OPEN_CURLY);
            line(out, 1, TEXT.CLASS_CLState);
            out.newLine();
            line(out, 1, TEXT.NAMESPACE_CLM);
            line(out, 1, TEXT.OPEN_CURLY);
            line(out, 2, "class " + m + ": public CLMachine");
            line(out, 2, TEXT.OPEN_CURLY);
            line(out, 2, "CLState *" + TEXT.STATE_VARIABLE_PREFIX + "[" + numberOfStates + "];");
            line(out, 2, "public:");
            line(out, 3, m + "(int mid  = 0, const char *name = \"" + m + "\");");
            line(out, 3, "virtual ~" + m + "();");
            line(out, 3, "virtual CLState * const * states() const { return " + TEXT.STATE_VARIABLE_PREFIX + "; }");
            line(out, 3, "virtual int numberOfStates() const { return " + numberOfStates + "; }");
            // The variables header is included inside the class body, as in State_<s>.h.
            line(out, 0, "#\t\t\tinclude \"" + m + TEXT.MACHINE_VARIABLES + "\"");
            line(out, 2, "};");
            line(out, 1, TEXT.CLOSED_CURLY);
            line(out, 0, TEXT.CLOSED_CURLY);
            out.newLine();
            line(out, 0, TEXT.EXTERN_C);
            line(out, 0, TEXT.OPEN_CURLY);
            line(out, 1, "FSM::CLM::" + m + " *CLM_Create_" + m + "(int mid, const char *name);");
            line(out, 0, TEXT.CLOSED_CURLY);
            out.newLine();
            line(out, 0, TEXT.ENDIF_PREFIX + m + TEXT.ENDIF_POSTFIX);
        });
    }
    
    private void output_MACHINE_MM(List<String> stateNames) throws IOException {
        String m = files.machineNamePlain;
        output_file(machineFile(TEXT.MACHINE_MM), out -> {
            BannerOut.output_file_banner(out, m + TEXT.MACHINE_MM);
            line(out, 0, "#include \"" + m + TEXT.MACHINE_INCLUDES + "\"");
            line(out, 0, "#include \"" + m + TEXT.MACHINE_H + "\"");
            out.newLine();
            for (String name : stateNames) line(out, 0, "#include \"" + TEXT.STATE_PREFIX + name + TEXT.STATE_H + "\"");
            out.newLine();
            line(out, 0, "using namespace FSM;");
            line(out, 0, "using namespace CLM;");
            out.newLine();
            line(out, 0, TEXT.EXTERN_C);
            line(out, 0, TEXT.OPEN_CURLY);
            line(out, 1, m + " *CLM_Create_" + m + "(int mid, const char *name)");
            line(out, 1, TEXT.OPEN_CURLY);
            line(out, 2, "return new " + m + "(mid, name);");
            line(out, 1, TEXT.CLOSED_CURLY);
            line(out, 0, TEXT.CLOSED_CURLY);
            out.newLine();
            // the constructor creates the states in States order; the first one is the initial state
            line(out, 0, m + "::" + m + "(int mid, const char *name): CLMachine(mid, name)");
            line(out, 0, TEXT.OPEN_CURLY);
            for (int i = 0; i < stateNames.size(); i++)
                line(out, 1, TEXT.STATE_VARIABLE_PREFIX + "[" + i + "] = new FSM" + m + "::State::" + stateNames.get(i) + ";");
            out.newLine();
            line(out, 1, "setInitialState(" + TEXT.STATE_VARIABLE_PREFIX + "[0]);");
            line(out, 0, TEXT.CLOSED_CURLY);
            out.newLine();
            line(out, 0, m + "::~" + m + "()");
            line(out, 0, TEXT.OPEN_CURLY);
            for (int i = 0; i < stateNames.size(); i++) line(out, 1, "delete " + TEXT.STATE_VARIABLE_PREFIX + "[" + i + "];");
            line(out, 0, TEXT.CLOSED_CURLY);
        });
    }
    
    private void output_MACHINE_INCLUDES_H() throws IOException {
        output_file(machineFile(TEXT.MACHINE_INCLUDES), out -> { });
    }
    
    private void output_MACHINE_VARIABLES_H() throws IOException {
        output_file(machineFile(TEXT.MACHINE_VARIABLES), out -> {
            BannerOut.output_file_banner(out, files.machineNamePlain + TEXT.MACHINE_VARIABLES);
            out.newLine();
        });
    }
    
    private void output_MACHINE_VARREFS_MM() throws IOException {
        String m = files.machineNamePlain;
        output_file(machineFile(TEXT.MACHINE_VARREFS), out -> {
            BannerOut.output_file_banner(out, m + TEXT.MACHINE_VARREFS);
            // Every action and check body includes this file, so each one gets a local _m cast
            // from _machine to this machine's class.
            line(out, 0, m + " *_m = static_cast<" + m + " *>(_machine);");
            out.newLine();
            line(out, 0, "#pragma clang diagnostic push");
            line(out, 0, "#pragma clang diagnostic ignored \"-Wunused-variable\"");
            line(out, 0, "#pragma clang diagnostic ignored \"-Wshadow\"");
            out.newLine();
            out.newLine();
            line(out, 0, "#pragma clang diagnostic pop");
        });
    }
}
