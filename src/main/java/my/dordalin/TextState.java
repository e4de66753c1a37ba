/*
 * Keeps the text of one state of a generated state machine in memory and moves it to and from a
 * set of files in the machine directory. output_state writes a C++ header and a .mm source for the
 * state, plus the action, include, variable and per-transition expression files that those sources
 * pull in with #include. readFiles parses the same files back, and recovers each transition's
 * target from the toState default that the header writer emits. delete_state removes the files.
 * Transitions live in two parallel ten-slot arrays, one for expressions and one for targets, and
 * numTransitionsOut counts the slots in use; every loop over transitions relies on that count. All
 * paths are built as the machine directory plus "State_" plus the state name plus a fixed suffix,
 * so the writers, readers and deleters must use the same suffixes.
 */
package my.dordalin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A new object has empty texts and no transitions. readFiles fills it from disk, addTransition and
 * the setters change it, and output_state writes it back to the same directory.
 */
public class TextState {
    
    /**
     * The arrays are never resized, so this is also the most transitions a state can hold;
     * addTransition stops adding once ten slots are used.
     */
    public final static int INITIAL_TOTAL_NUMBER_OF_TRANSITIONS = 10; // initial number of transitions
    /**
     * Slots 0 to numTransitionsOut-1 of both arrays are in use. The .expr writer, the header's
     * array size and the generated constructor loop all take their counts from this value.
     */
    private int numTransitionsOut;               // number of transitions defined by user
    
    // the data:
    
    public String[] myTransition = new String[INITIAL_TOTAL_NUMBER_OF_TRANSITIONS];
    /**
     * Holds the target state ID for the expression in the same slot of myTransition. It is written
     * as the default toState argument of Transition_i in the header, and readFiles recovers it
     * from there.
     */
    int[] myTransitionTargets = new int[INITIAL_TOTAL_NUMBER_OF_TRANSITIONS];    
    /**
     * The state name; it forms every file name of this state and is also the name of the generated
     * C++ class.
     */
    String myName;
    
    /**
     * The directory that every file of this state is written to and deleted from, and that the
     * no-argument readFiles reads from.
     */
    String localMachineDirName;
    /**
     * The machine name. It is used in the FSM<name> namespace, in the include guards, and in the
     * includes of the machine's own header, _Includes.h and _VarRefs.mm.
     */
    String localMachineNamePlain;

    /**
     * The action texts as returned by readAction, so each line already ends in a newline; the
     * writers add none.
     */
    String myOnEntry;
    String myOnExit;
    String myInternal;
    
    /**
     * Copied verbatim into State_<name>_Includes.h, with no banner.
     */
    String myIncludes;
    
    /**
     * Variable declarations without the file banner. They become members of the generated class
     * through the include inside its body.
     */
    String myVariables;
    
    
     /**
      * Deletes the eight fixed files first. If any of those deletes fails, the exception leaves
      * the method before the .expr files are touched.
      */
     public void delete_state() throws IOException {
        delete_the_state();
        delete_the_STATE_TRANSITION_EXP_FILES(myName);
    }
    
     /**
      * Checks all ten slot indices rather than the current count, so .expr files left from an
      * earlier, larger count are removed too. An absent file is skipped, but one that exists and
      * cannot be deleted throws.
      */
     private void delete_the_STATE_TRANSITION_EXP_FILES(String stateName) throws IOException {
    for(int i = 0; i < INITIAL_TOTAL_NUMBER_OF_TRANSITIONS; i++) {
        String stringPath = localMachineDirName + File.separator + "State_" + stateName + "_Transition_" + i +".expr";
        File toDelete = new File( stringPath );
         if (toDelete.exists()) {
            if (!toDelete.delete()) {
               throw new IOException(); 
            }
         }
    }
}
    
     /**
      * Uses index numTransitionsOut-1, so it must run while the count still includes the
      * transition being removed. If the count is lowered first, it deletes the wrong file. With a
      * count of zero, the path ends in _Transition_-1.expr and is deleted only if it exists.
      */
     public void delete_the_LAST_STATE_TRANSITION_EXP_FILES(String stateName) throws IOException {
            String stringPath = localMachineDirName + File.separator + "State_" + stateName + "_Transition_" + (numTransitionsOut-1) +".expr";
            File toDelete = new File( stringPath );
         if (toDelete.exists()) {
            if (!toDelete.delete()) {
               throw new IOException(); 
            }
         }
}
     
     /**
      * File.delete returns false for an absent file as well as for a failed delete, so this method
      * and the single-file deleters below it throw when their file does not exist.
      */
     public void delete_STATE_H(String stateName) throws IOException {
         File file = new File(localMachineDirName + File.separator + "State_" + stateName + ".h");
         if (! file.delete()) {throw new IOException();}
     }
    
     public void delete_STATE_MM(String stateName) throws IOException {
         File file = new File(localMachineDirName + File.separator + "State_" + stateName + ".mm");
         if (! file.delete()) {throw new IOException();}
     }

     public void delete_STATE_INCLUDE_H(String stateName) throws IOException {
         File file = new File(localMachineDirName + File.separator + "State_" + stateName + "_Includes.h");
         if (! file.delete()) {throw new IOException();}
     }

    public void delete_STATE_INTERNAL_MM(String stateName) throws IOException {
        File file = new File(localMachineDirName + File.separator + "State_" + stateName + "_Internal.mm");
        if (! file.delete()) {throw new IOException();}
    }

    public void delete_new_STATE_ONENTRY_MM(String stateName) throws IOException {
        File file = new File(localMachineDirName + File.separator + "State_" + stateName + "_OnEntry.mm");
        if (! file.delete()) {throw new IOException();}
    }

    public void delete_new_STATE_ONEXIT_MM(String stateName) throws IOException {
        File file = new File(localMachineDirName + File.separator + "State_" + stateName + "_OnExit.mm");
        if (! file.delete()) {throw new IOException();}
    }

    public void delete_new_STATE_VARREFS_MM(String stateName) throws IOException {
        File file = new File(localMachineDirName + File.separator + "State_" + stateName + "_VarRefs.mm");
        if (! file.delete()) {throw new IOException();}
    }
     
     public void delete_new_STATE_VARIABLES_H(String stateName) throws IOException {
        File file = new File(localMachineDirName + File.separator + "State_" + stateName + "_Variables.h");
        if (! file.delete()) {throw new IOException();}
    }

     
     /**
      * Follows the same order as output_new_state. The first failing delete throws and leaves the
      * remaining files on disk.
      */
     public void delete_the_state() throws IOException{
        delete_STATE_H(  myName);
        delete_STATE_MM( myName);
        delete_STATE_INCLUDE_H(myName);
        delete_STATE_INTERNAL_MM(myName);

        delete_new_STATE_ONENTRY_MM( myName);
        delete_new_STATE_ONEXIT_MM( myName);
        delete_new_STATE_VARREFS_MM( myName);
        delete_new_STATE_VARIABLES_H( myName);
    
     }
    
     /**
      * Writes the eight fixed files, then one .expr file for each slot below numTransitionsOut.
      * .expr files at higher indices are left as they are.
      */
     public void output_state() throws IOException {
        output_new_state();
        output_new_STATE_TRANSITION_EXP_FILES(myName);
    }

    /**
     * FileWriter truncates each file on opening, so repeating this call replaces the earlier
     * output rather than appending to it.
     */
    public void output_new_state() throws IOException {
        output_new_STATE_H(  myName);
        output_new_STATE_MM( myName);
        output_new_STATE_INCLUDE_H(myName);
        output_new_STATE_INTERNAL_MM(myName);
        output_new_STATE_ONENTRY_MM( myName);
        output_new_STATE_ONEXIT_MM( myName);
        output_new_STATE_VARREFS_MM( myName);
        output_new_STATE_VARIABLES_H( myName);
   
    }
     
    /**
     * Like the other writers, this passes a write error to the caller. A null expression in a slot
     * below numTransitionsOut makes write throw NullPointerException.
     */
    private void output_new_STATE_TRANSITION_EXP_FILES(String stateName) throws IOException {
    for(int i = 0; i < numTransitionsOut; i++) {
            BufferedWriter out = null;
        // The writer is opened outside the try, so an open failure throws before there is anything
        // to close.
        FileWriter fstream = new FileWriter(localMachineDirName + File.separator + "State_" + stateName + "_Transition_" + i +".expr");
        out = new BufferedWriter(fstream);
        try {
            // readTransition keeps only the first line of the file. A stored "a<b\n" is written as
            // "a<b\n" plus a newline and comes back as "a<b\n", so single-line expressions
            // round-trip; an expression spanning several lines comes back cut after its first
            // line.
            out.write(myTransition[i]);
        out.newLine();
        } finally {
        if (out != null) {
            out.close();
        }
        }

    }
}
    
  /**
   * Generates the code that every perform and check body includes. It casts the _state parameter
   * of those methods to this state's class, under the name _s.
   */
  private void output_new_STATE_VARREFS_MM(String stateName) throws IOException {
      BufferedWriter out = null;
      try {
          // Open the file
          FileWriter fstream = new FileWriter(localMachineDirName + File.separator + "State_" + stateName + "_VarRefs.mm");
          out = new BufferedWriter(fstream);
          BannerOut.output_file_banner(out,"State_" + stateName + "_VarRefs.mm");
          // This line relies on the parameter being named _state in the signatures written by
          // output_new_STATE_MM_METHOD and output_new_STATE_MM_TRANSITIONS. For a state named
          // Idle, it writes Idle *_s = static_cast<Idle *>(_state);
          out.write(stateName + " *_s = static_cast<" + stateName + " *>(_state);" );
          out.newLine();
          out.newLine();
          
          out.write("#pragma clang diagnostic push"); // diagnostic
          out.newLine();
          out.write("#pragma clang diagnostic ignored \"-Wunused-variable\""); // diagnostic
          out.newLine();
          out.write("#pragma clang diagnostic ignored \"-Wshadow\""); // diagnostic
          out.newLine();
          
          out.newLine();
          out.newLine();
          out.write("#pragma clang diagnostic pop");
          out.newLine();
          
          
          //Close the output stream
          if (out != null) {
              // On success both this close and the one in finally run; a second close on a
              // BufferedWriter has no effect. Open and write errors are printed, then thrown on.
              out.close();
          }
      }catch (IOException e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            throw e;
      } finally {
            if (out != null) {
                out.close();
            }
      }      
    }
  
    /**
     * Writes the banner, one empty line, then the variable text. readFiles strips a prefix of five
     * comment lines plus one empty line, so the variables come back unchanged only while the
     * banner written here fits that pattern.
     */
    private void output_new_STATE_VARIABLES_H(String stateName) throws IOException {
        BufferedWriter out = null;
        try {
            // Open the file
            FileWriter fstream = new FileWriter(localMachineDirName + File.separator + "State_" + stateName + "_Variables.h");
            out = new BufferedWriter(fstream);
            BannerOut.output_file_banner(out,"State_" + stateName + "_Variables.h");
            out.newLine();
            // No trailing newline is added here, because readAction has already ended each line
            // with one.
            out.write(myVariables);

            //Close the output stream
            if (out != null) {
                out.close();
            }
        }catch (IOException e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }      
    }
  
    /**
     * The action files get no banner, unlike the .h and .mm files, so readFiles takes them back
     * whole, without stripping anything.
     */
    private void output_new_STATE_ONENTRY_MM(String stateName) throws IOException {
        BufferedWriter out = null;
        try {
            // Open the file
            FileWriter fstream = new FileWriter(localMachineDirName + File.separator + "State_" + stateName + "_OnEntry.mm");
            out = new BufferedWriter(fstream);
            out.write(myOnEntry);

            //Close the output stream
            if (out != null) {
                out.close();
            }
        }catch (IOException e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }      
    }   

    /**
     * Same shape as the OnEntry writer; on any IOException the error is printed and rethrown, and
     * the writer is closed in finally.
     */
    private void output_new_STATE_ONEXIT_MM(String stateName) throws IOException {
        BufferedWriter out = null;
        try {
            // Open the file
            FileWriter fstream = new FileWriter(localMachineDirName + File.separator + "State_" + stateName + "_OnExit.mm");
            out = new BufferedWriter(fstream);
            out.write(myOnExit);

            //Close the output stream
            if (out != null) {
                out.close();
            }
        }catch (IOException e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }      
    }
    
    /**
     * The internal action text is pasted into Internal::perform by include, so it must be
     * statements that are valid inside a function body.
     */
    private void output_new_STATE_INTERNAL_MM(String stateName) throws IOException {
        BufferedWriter out = null;
        try {
            // Open the file
            FileWriter fstream = new FileWriter(localMachineDirName + File.separator + "State_" + stateName + "_Internal.mm");
            out = new BufferedWriter(fstream);
            out.write(myInternal);

            //Close the output stream
            if (out != null) {
                out.close();
            }
        }catch (IOException e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }      
    }
    
     /**
      * Written without a banner. The .mm source includes this file right after the state header.
      */
     private void output_new_STATE_INCLUDE_H(String stateName) throws IOException {
        BufferedWriter out = null;
        try {
            // Open the file
            FileWriter fstream = new FileWriter(localMachineDirName + File.separator + "State_" + stateName + "_Includes.h");
            out = new BufferedWriter(fstream);
            out.write(myIncludes);

            //Close the output stream
            if (out != null) {
                out.close();
            }
        }catch (IOException e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }      
    }       
     
    /**
     * State constructor: passes the OnEntry, OnExit and Internal actions to CLState
     * and creates one object per outgoing transition.
     */
     private void output_new_STATE_MM_CONSTRUCTOR(BufferedWriter out, String stateName) throws IOException {
         out.write( stateName + "::" + stateName + "(const char *name):");
         // The three action objects allocated here are paired with the three deletes written by
         // output_new_STATE_MM_DESTRUCTOR.
         out.write("CLState(name, " +  "*new " +  stateName + "::OnEntry," );
         out.write("*new " + stateName + "::OnExit, ");
         out.write("*new " + stateName + "::Internal)");
         out.newLine();
         out.write("{");
         out.newLine();
         // All assignments go on one line. With two transitions the body is "\t_transitions[0] =
         // new Transition_0();\t_transitions[1] = new Transition_1();" and with none it is empty.
         // Each Transition_i uses the default toState it gets in the header.
         for (int i = 0; i < numTransitionsOut; i++) {
             out.write("\t_transitions["+ i + "] = new Transition_" + i + "();" );
         }
         out.newLine();
         out.write("}");
         out.newLine();
     }
     
     // State destructor: deletes the three action objects
     private void output_new_STATE_MM_DESTRUCTOR(BufferedWriter out, String stateName) throws IOException {
         out.write(stateName + "::~" + stateName + "()");
         out.newLine();
         out.write("{");
         out.newLine();
         out.write("\t"); out.write("delete &onEntryAction();" );
         out.newLine();
         out.write("\t"); out.write("delete &onExitAction();");
         out.newLine();
         out.write("\t");out.write("delete &internalAction();");
         out.newLine();
         out.newLine();
         out.write("}");
         out.newLine();
     }
     
     
     
     /**
      * Writes the perform body of one action class. The body is made only of includes, so the
      * user's action file is pasted in after the machine's and the state's VarRefs files.
      */
     private void output_new_STATE_MM_METHOD(BufferedWriter out, String stateName, String actionName) throws IOException  {
        out.write("void "+ stateName + "::" + actionName  + "::perform(CLMachine *_machine, CLState *_state) const");
        out.newLine();
        out.write("{");
        out.newLine();
        // A preprocessor directive may have whitespace between # and include, so the tab only
        // indents the directive inside the function body.
        out.write("#\t"); out.write("include \"" + localMachineNamePlain +  "_VarRefs.mm" + "\"");
        out.newLine();
        out.write("#\t"); out.write("include \"" + "State_" + stateName + "_VarRefs.mm" + "\"");
        out.newLine();
        out.write("#\t"); out.write("include \"" + "State_" + stateName);
        // The test is whether actionName occurs inside the suffix string. "OnEntry" is found in
        // "_OnEntry.mm" at index 1. "OnExit" is not found there, so it falls through to the next
        // test. A name found in none of the three suffixes throws IOException, which
        // output_new_STATE_MM prints and rethrows.
        if("_OnEntry.mm".indexOf(actionName) != -1) {
            out.write("_OnEntry.mm");
        } else {
            if("_OnExit.mm".indexOf(actionName) != -1) {
                out.write("_OnExit.mm");
            } else {
                if("_Internal.mm".indexOf(actionName) != -1) {
                    out.write("_Internal.mm");
                } else {
                    throw new IOException();
                }
            }
        }
        out.write("\"");
        out.newLine();
        out.write("}");
        out.newLine();
     }
     
     
     // one check() method per transition, returning the expression included from its .expr file
     private void output_new_STATE_MM_TRANSITIONS(BufferedWriter out, String stateName) throws IOException {
         // Each Transition_i::check returns whatever State_<name>_Transition_i.expr contains,
         // wrapped in parentheses. The file must therefore hold a single C++ expression usable as
         // a bool, with no semicolon. For Idle and i = 0, the include names
         // State_Idle_Transition_0.expr.
         for (int i = 0; i < numTransitionsOut; i++) {
             out.write("bool " + stateName + "::Transition_" + i + "::check(CLMachine *_machine, CLState *_state) const");
             out.newLine();
             out.write("{");
             out.newLine();
             out.write("#\t"); out.write("include \"" + localMachineNamePlain +  "_VarRefs.mm" + "\"");
             out.newLine();
             out.write("#\t"); out.write("include \"" + "State_" + stateName + "_VarRefs.mm" + "\"");
             out.newLine();
             out.newLine();
             out.write("\t");  out.write("return"); out.newLine();
             out.write("\t");  out.write("("); out.newLine();
             out.write("#\t\t\t");  out.write("include \"" + "State_" + stateName + "_Transition_" + i + ".expr" + "\"");
             out.newLine();
             out.write("\t");  out.write(");");
             out.newLine();
             out.write("}");
             out.newLine();
         }
         
         out.newLine();
     }
     
    /**
     * Sections are written in this order: banner, machine includes, state includes, using
     * directives, constructor, destructor, the three perform methods, then the transition checks.
     * This writer closes only in finally.
     */
    private void output_new_STATE_MM(String stateName) throws IOException {
        BufferedWriter out = null;
        try {
            // Open the file
            FileWriter fstream = new FileWriter(localMachineDirName + File.separator + "State_" + stateName + ".mm");
            out = new BufferedWriter(fstream);
            BannerOut.output_file_banner(out,"State_" + stateName + ".mm");
            out.write("#include \"" + localMachineNamePlain + "_Includes.h"   + "\"");
            out.newLine();
            out.write("#include \"" + localMachineNamePlain + ".h"  + "\"");
            out.newLine();
            out.newLine();
            
            out.write("#include \"" + "State_" + stateName + ".h" + "\"");
            out.newLine();
            out.write("#include \"" + "State_" + stateName + "_Includes.h" + "\"");
            out.newLine();
            out.newLine();
            // Together, these using directives make the class declared in
            // FSM::CLM::FSM<machine>::State by the header visible without qualification.
            out.write("using namespace FSM;"); out.newLine();
            out.write("using namespace CLM;");out.newLine();
            out.write("using namespace " + "FSM" + localMachineNamePlain + ";"); out.newLine();
            out.write("using namespace State;"); out.newLine();
            out.newLine();
            
            output_new_STATE_MM_CONSTRUCTOR(out, stateName); out.newLine();
            output_new_STATE_MM_DESTRUCTOR(out, stateName);  out.newLine();
            
            //---action method onEntry
            
            output_new_STATE_MM_METHOD(out, stateName, "OnEntry");   out.newLine();
            
            //---action method onExit
            output_new_STATE_MM_METHOD(out, stateName, "OnExit");   out.newLine();
            
            //---action method intternal
            
            output_new_STATE_MM_METHOD(out, stateName, "Internal");   out.newLine();
            
            // transitions
            
            output_new_STATE_MM_TRANSITIONS(out, stateName); out.newLine();
            
        } catch (IOException e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
    
    /**
     * Declares a nested CLAction subclass named actionName. Its perform is defined in the .mm file
     * by output_new_STATE_MM_METHOD, which must be given the same name.
     */
    private void output_new_STATE_ACTION_METHOD_H(BufferedWriter out, String actionName) throws IOException {
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("class " + actionName + ": public CLAction");
        out.newLine();
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("{"); 
        out.newLine();
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("virtual void perform(CLMachine *, CLState *) const;");
        out.newLine();
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("};");
        out.newLine();
    }
    
    /**
     * Declares one nested CLTransition subclass for slot i. Its check method is defined by
     * output_new_STATE_MM_TRANSITIONS.
     */
    private void output_new_STATE_TRANSITION_H(BufferedWriter out, int i) throws IOException{
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("class Transition_" + i + ": public CLTransition");
        out.newLine();
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("{"); 
        out.newLine();
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("public:");
        out.newLine();
        // readTargetID finds this line by the text "toState =" and takes what lies between the
        // first '=' and the first ')'. Target 3 gives "Transition_0(int toState = 3): ..." and "
        // 3". Changing this format changes what readFiles parses.
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("Transition_" + i + "(int toState = " + myTransitionTargets[i] + "): CLTransition(toState) {}");
        out.newLine();
        out.newLine();
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("virtual bool check(CLMachine *, CLState *) const;");
        out.newLine();
        out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t");out.write("};");
        out.newLine();
        out.newLine();
    }
    
     /**
      * Nests the state class in namespaces FSM, CLM, FSM<machine> and State, matching the using
      * directives in the .mm file. It declares the action and transition classes, the transition
      * array, and the accessors.
      */
     private void output_new_STATE_H(String stateName) throws IOException {
        BufferedWriter out = null;
        try {
            // Open the file
            FileWriter fstream = new FileWriter(localMachineDirName + File.separator + "State_" + stateName + ".h");
            out = new BufferedWriter(fstream);
            
            BannerOut.output_file_banner(out, "State_" + stateName + ".h");
            
            // The guard macro combines the machine and state names, so two states of the same
            // machine get distinct guards.
            out.write("#ifndef __clfsm__" + localMachineNamePlain + "_" + "State_" + stateName+  "_h" + "__"); out.newLine();
            out.write("#define __clfsm__" + localMachineNamePlain + "_" + "State_" + stateName + "_h" + "__");out.newLine();
            
            out.newLine();
            
            out.write("#include \"CLState.h\""); out.newLine();
            out.write("#include \"CLAction.h\""); out.newLine();
            out.write("#include \"CLTransition.h\""); out.newLine();
            
            out.newLine();
            
            out.write("namespace FSM"); out.newLine();
            out.write("{"); out.newLine();
            out.write("\t"); out.write("namespace CLM"); out.newLine();
            out.write("\t"); out.write("{"); out.newLine();
            out.write("\t"); out.write("\t"); out.write("namespace FSM" + localMachineNamePlain); out.newLine();
            out.write("\t"); out.write("\t"); out.write("{"); out.newLine();
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("namespace State"); out.newLine();
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("{"); out.newLine();
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t" ); out.write("class " + stateName+ ": public CLState"); out.newLine();
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t" ); out.write("{"); out.newLine();
            
            output_new_STATE_ACTION_METHOD_H(out, "OnEntry");
  
             output_new_STATE_ACTION_METHOD_H(out, "OnExit");
             
             output_new_STATE_ACTION_METHOD_H(out, "Internal");
             
             
    // transitions
            
            for (int i = 0; i < numTransitionsOut; i++) output_new_STATE_TRANSITION_H(out, i);
            
            out.newLine();
            
    // CLTransition *_transitions[...]
            out.write("#pragma clang diagnostic push"); // diagnostic
            out.newLine();
            // With zero transitions, the member below becomes _transitions[0], a zero-length
            // array, which is why that warning is silenced until the pop.
            out.write("#pragma clang diagnostic ignored \"-Wzero-length-array\""); // diagnostic
            out.newLine();
            // The array size and the value returned by numberOfTransitions are both fixed at write
            // time from numTransitionsOut. The header must be rewritten whenever the count
            // changes.
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t" ); out.write("CLTransition *_transitions[" + numTransitionsOut + "];"); out.newLine();
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t" ); out.write("public:"); out.newLine();
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t" ); out.write("\t"); out.write(stateName + "(const char *name = \"" + stateName  + "\");"); out.newLine();
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t" ); out.write("\t"); out.write("virtual ~" + stateName  + "();"); out.newLine();
            out.newLine();
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t" ); out.write("\t"); out.write("virtual CLTransition * const *transitions() const { return _transitions; }" ); out.newLine();
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t" ); out.write("\t"); out.write("virtual int numberOfTransitions() const { return " + numTransitionsOut + "; }"); out.newLine();
            // here comes the variables
            out.newLine();
            // The include sits inside the class body after public:, so the declarations in the
            // variables file become public members of the state class.
            out.write("#\t\t\t\t\t"); out.write("include \"" + "State_" + stateName + "_Variables.h" + "\"");
            
            out.newLine();
            out.write("#pragma clang diagnostic pop"); out.newLine();
            
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("\t" ); out.write("};"); out.newLine();
            
            
            
            out.write("\t"); out.write("\t"); out.write("\t"); out.write("}"); out.newLine();
            out.write("\t"); out.write("\t"); out.write("}"); out.newLine();
            out.write("\t"); out.write("}"); out.newLine();
            out.write("}"); out.newLine();
            
            out.write("#endif // defined(__gufsm__" + localMachineNamePlain + "_" + "State_" + stateName + "__)"); out.newLine();
            
            //Close the output stream
            if (out != null) {
                out.close();
            }
        }catch (IOException e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
    
    
    /**
     * Reads the whole file and ends every line with a newline: "a\nb" gives "a\nb\n" and an empty
     * file gives "\n". An IOException while opening or reading is logged and swallowed, and the
     * text gathered so far is returned, which is "" when the file cannot be opened.
     */
    private String readAction(String fileName) throws IOException { // specialized read with line breaks
        // for onEntry, onExit, internal
        String actionContent = "";
        
        BufferedReader br = null;
        try {
            FileReader fileReader = new FileReader(fileName);
            br = new BufferedReader(fileReader);
            String line  = br.readLine();
            if (line != null) {
                actionContent += line + "\n";
            } else {
                actionContent = "\n";
            }
            while (line != null) {
                line = br.readLine();
                if (line != null)actionContent += line + "\n";
            }
            br.close();
        } catch (IOException ex) { Logger.getLogger(MiDordaLin.class.getName()).log(Level.SEVERE, null, ex); } finally {
            if (br != null) {
                br.close();
            }
        }
        
        return actionContent;
    } 
    
    
    /**
     * Parses the header written by output_new_STATE_H. The first line is tested on its own; on
     * every later line containing "toState =", the text between the first '=' and the first ')' is
     * added, followed by a comma. For targets 3 and 5 this gives "\n 3, 5,", and readFiles drops
     * the non-digits.
     */
    private String readTargetID(String hFileName) throws IOException {
        // for target IDs: collects the "toState = ..." values, comma separated
        String targetIDs = "";
        
        BufferedReader br = null;
        try {
            FileReader fileReader = new FileReader(hFileName);
            br = new BufferedReader(fileReader);
            String line  = br.readLine();
            if (line != null &&  (line.indexOf("toState =") > 0) ) {
                int startTargetId = line.indexOf('=') + 1;
                int endTargetId = line.indexOf('0');
                targetIDs +=  line.substring(startTargetId, endTargetId) + ",";
            } else {
                targetIDs = "\n";
            }
            while (line != null) {
                line = br.readLine();
                if (line != null &&  (line.indexOf("toState =") > 0) ) {
                    int startTargetId = line.indexOf('=') + 1;
                    int endTargetId = line.indexOf(')');
                    targetIDs +=  line.substring(startTargetId, endTargetId) + ",";
                }
            }
            br.close();
        } catch (IOException ex) { Logger.getLogger(MiDordaLin.class.getName()).log(Level.SEVERE, null, ex); } finally {
            if (br != null) {
                br.close();
            }
        }
        
        return targetIDs;
    } 
    
    
    
    /**
     * Returns only the first line plus a newline, or "\n" for an empty file. Open errors are
     * logged and give "".
     */
    private String readTransition(String fileName) throws IOException { 
        // for transitions
        String expressionContent = "";
        BufferedReader br = null;
        try {
            FileReader fileReader = new FileReader(fileName);
            br = new BufferedReader(fileReader);
            String line  = br.readLine();
            if (line != null) {
                expressionContent += line + "\n";
            } else {
                expressionContent = "\n";
            }
            br.close();
        } catch (IOException ex) { Logger.getLogger(MiDordaLin.class.getName()).log(Level.SEVERE, null, ex); } finally {
            if (br != null) {
                br.close();
            }
        }
        
        return expressionContent;
    }
    
    // text state contructor
    public TextState(String aStateName, String aMachineDirName, String aMachineNamePlain) { 
        // Nothing is read from disk here; until readFiles runs, the state has empty texts and a
        // count of zero.
        myName = aStateName;
        localMachineDirName = aMachineDirName;
        localMachineNamePlain = aMachineNamePlain;
        numTransitionsOut = 0;
        
        myOnEntry = "";
        myOnExit ="";
        myInternal = "";
        
        myIncludes = "";
        myVariables = "";
        
    }   
    
    // state update

    
    void readFiles() throws IOException { readFiles(localMachineDirName, myName); }
    
    /**
     * Reads from the given directory and state name rather than the fields, but output_state and
     * the deleters still use the fields.
     */
    void readFiles(String pathToAmachineDirectory, String theStateName) throws IOException { 
        
        myOnEntry =  readAction(pathToAmachineDirectory + File.separator + "State_" + theStateName + "_OnEntry.mm");
        
        myOnExit  = readAction(pathToAmachineDirectory + File.separator + "State_" + theStateName + "_OnExit.mm");
        
        myInternal = readAction(pathToAmachineDirectory + File.separator + "State_" + theStateName + "_Internal.mm");
        
        myIncludes = readAction(pathToAmachineDirectory + File.separator + "State_" + theStateName + "_Includes.h");
        
        // The banner and the empty line after it are written anew, so only what follows them is kept.
        myVariables = readAction(pathToAmachineDirectory + File.separator + "State_" + theStateName + "_Variables.h").replaceFirst("^(" + TEXT.COMMENT + ".*\n){5}\n", "");
        
        // Reset so that scanning starts at _Transition_0.expr and the count ends equal to the
        // number of consecutive files found.
        numTransitionsOut = 0;
        
        
        // read Targets
        String myHfileTargets =  readTargetID(pathToAmachineDirectory + File.separator + "State_" + theStateName + ".h");
        
        // read transition files in order until one is missing, pairing each with the next target ID
        File f = new File(pathToAmachineDirectory + File.separator + "State_" + theStateName + "_Transition_"+ numTransitionsOut + ".expr");
        // Stops at the first absent index, so files after a gap in the numbering are not read.
        while(f.exists()) {
            myTransition[numTransitionsOut ] = readTransition(pathToAmachineDirectory + File.separator + "State_" + theStateName + "_Transition_"+ numTransitionsOut + ".expr");
            
            // Each file takes the next comma-ended entry from the target list. Given "\n 3, 5,",
            // slot 0 gets 3 after the non-digits are removed, and " 5," is left for slot 1. The
            // header needs at least as many toState entries as there are .expr files; otherwise
            // indexOf returns -1 and substring throws.
            int separator = myHfileTargets.indexOf(',');
            myTransitionTargets[numTransitionsOut] = Integer.parseInt(myHfileTargets.substring(0, separator).replaceAll("\\D+",""));
            myHfileTargets = myHfileTargets.substring(separator+1,myHfileTargets.length());
            
            numTransitionsOut += 1;   
            f = new File(pathToAmachineDirectory + File.separator + "State_" + theStateName + "_Transition_"+ numTransitionsOut + ".expr");
        }
    } 
    
    /**
     * When all ten slots are in use, the call changes and writes nothing. Otherwise it fills the
     * next free slot and then rewrites every file of the state.
     */
    void addTransition(int targetState, String newTransitionExpression) throws IOException{
        if (numTransitionsOut < INITIAL_TOTAL_NUMBER_OF_TRANSITIONS) {
            myTransition[numTransitionsOut ] = newTransitionExpression;
            myTransitionTargets[numTransitionsOut] = targetState;
            numTransitionsOut += 1;
            output_state();
        }
    }
    
    // conditional checks
    Boolean hasTransition() {return numTransitionsOut > 0;}
    
    // getter & setter
    
    int get_numTransitionsOut() { return numTransitionsOut; }
    
    /**
     * Changes only the count. Slots at or above the new value keep their contents, and the next
     * output_state writes only the slots below it.
     */
    void set_numTransitionsOut(int i) {  numTransitionsOut = i; }
    
    /**
     * The index is not checked against numTransitionsOut, so any slot from 0 to 9 can be read.
     */
    int stateID(int index) { return myTransitionTargets[index]; }

    String iTHtransitionExpression(int index) { return myTransition[index]; }
    
    void set_iTHtransitionExpression(int index, String newExpression) { myTransition[index] = newExpression; }

    // utils
    
    void shiftTransition(int index) { 
        // Copies slot index+1 into slot index in both arrays and leaves slot index+1 and the count
        // unchanged. index+1 must be below ten.
        myTransition[index] = myTransition[index + 1];
        myTransitionTargets[index] = myTransitionTargets[index + 1];
    }
    
    /**
     * Swaps the expression and the target together, so each transition keeps its own target.
     */
    void swapTransition(int i, int j) {
        String tempExpression = myTransition[i];
        int tempTarget = myTransitionTargets[i];
        myTransition[i] =  myTransition[j];
        myTransitionTargets[i] = myTransitionTargets[j];
        myTransition[j] = tempExpression;
        myTransitionTargets[j] = tempTarget;
    }
   
    
}
