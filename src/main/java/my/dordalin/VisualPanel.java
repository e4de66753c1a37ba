package my.dordalin;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.util.mxMorphing;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxStylesheet;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

//Contains all methods from mxGraph you'd need
//Altough only methods you need in your visual panel
// this must be done as a wrapper for the people who will use mxGraph/jgraphx



/**
 * VisualPanel
 */
public class VisualPanel extends JPanel {

    	/** Reference to the main window (usually it exists) */
	public MiDordaLin mainWin;
	
	/**
     * Init VisualPanel
     */
    public VisualPanel() {
        // This installs a GroupLayout first. The BorderLayout set further down replaces it, so the
        // panel ends up with BorderLayout.
        initComponents();
	graph = new mxGraph();
	states = new Hashtable<>();
	transitions = new Hashtable<>();
	transition_strings = new Hashtable<>();
	
        layout = new mxHierarchicalLayout(graph);
        
	graph.getDefaultParent();
	
	
//--------- basic setting up
	
	// Define the basic style of the edges.
	Map<String, Object> edgeStyle = new HashMap<String, Object>();
	edgeStyle.put(mxConstants.STYLE_SHAPE,"connector");
	edgeStyle.put(mxConstants.STYLE_ENDARROW, "classic");
	edgeStyle.put(mxConstants.STYLE_STROKECOLOR, "#000000");
	edgeStyle.put(mxConstants.STYLE_FONTCOLOR, "#000000");
	edgeStyle.put(mxConstants.STYLE_LABEL_BACKGROUNDCOLOR, "#ffffff");
	
	// Default edge style will be connector edges in black, with a white label background.
	mxStylesheet stylesheet = new mxStylesheet();
	stylesheet.setDefaultEdgeStyle(edgeStyle);
	graph.setStylesheet(stylesheet);
	
	// Disable mxGraph internals
	graph.setCellsEditable(false);
	graph.setCellsResizable(false);
	graph.setCellsDisconnectable(false);
	
	// create the graph component, which allows for navigation and interaction
	// with the graph
	graphComponent = new mxGraphComponent(graph);
	
	// disable connecting of edges with a rubber-band
	graphComponent.setConnectable(false);
	
	// add the graph component to the panel
	setLayout(new BorderLayout());
	add(graphComponent);
		
	// Only the first cell of the event is used. Its label is matched against state names, so edges
	// and other labels are ignored. mainWin must be assigned before the user can select a state.
	graph.getSelectionModel().addListener("change", new mxEventSource.mxIEventListener() {
	    @Override
	    public void invoke(Object sender, mxEventObject evt) {
		ArrayList<?> cell = (ArrayList<?>) evt.getProperty("removed");
		if (cell != null && cell.size() > 0) {
		    String name = ((mxCell) cell.get(0)).getValue().toString();
		    if (states.containsKey(name))
			mainWin.SwitchState(name);
		}
	    }
	});
}


    /**
     * Add state with name at 0,0.
     * @param name state name
     */
    public void AddState (String name) {
	AddState(name, 0, 0);
    }
    
    /**
     * Add state with name at coordinates x,y.
     * @param name state name
     * @param x x coordinate
     * @param y y coordinate
     */
    public void AddState (String name, float x, float y) {
	// Every beginUpdate must be matched by an endUpdate, or the model never sends its change
	// event.
	graph.getModel().beginUpdate();
	// Each vertex gets a fixed size of 130 by 80. Adding an existing name again replaces the map
	// entry, but the old vertex stays in the graph.
	Object s = graph.insertVertex(graph.getDefaultParent(), null, name, x, y, 130,80);
	states.put (name, s);
	graph.getModel().endUpdate();
    }
    
    /**
     * Add transition
     * @param state1 from
     * @param state2 to
     * @param expression transition expression
     */
    public void AddTransition (String state1, String state2, String expression) {
	// Both states must already have been added under exactly these names.
	Object s1 = states.get(state1);
	Object s2 = states.get(state2);
	graph.getModel().beginUpdate();
	Object e = graph.insertEdge(graph.getDefaultParent(), null, expression,s1,s2);
	// This key has the separators of the readable one below, so ("A","BC",e) and ("AB","C",e) differ.
	transitions.put(state1+"->"+state2+":"+expression, e);
	// The readable key has the form "Ping->Pong:expr".
	transition_strings.put(state1+"->"+state2+":"+expression, e);
	graph.getModel().endUpdate();
    }
    
    /**
     * Remove specific transition from graph
     * @param state1 from
     * @param state2 to
     * @param expression transition expression
     */
    void RemoveTransition(String state1,String state2,String expression){
	graph.getModel().beginUpdate();
	graph.getModel().remove(transitions.get(state1+"->"+state2+":"+expression));
	transition_strings.remove(state1+"->"+state2+":"+expression);
	graph.getModel().endUpdate();
    }
    
    /**
     * Remove a state
     * @param state state to remove
     */
    void RemoveState(String state){
	graph.getModel().beginUpdate();
	graph.getModel().remove(states.get(state));
	states.remove(state);
	graph.getModel().endUpdate();
    }	
    
    /**
     * Clear all transitions
     */
    void clearTransitions(){
	graph.getModel().beginUpdate();
	// The loop only removes cells from the model and never changes the map, so it is safe to
	// iterate. The map is emptied after endUpdate.
	Set<String> keys = transitions.keySet();
	Iterator<String> itr = keys.iterator();
	String str_key;
	while(itr.hasNext()) {
	    str_key = itr.next();
	    graph.getModel().remove(transitions.get(str_key));
	}
	graph.getModel().endUpdate();
	transitions.clear();
	transitions = new Hashtable<>();	
    }
    
    /**
     * Clear all states
     */
    void clearStates(){
	graph.getModel().beginUpdate();
	Set<String> keys = states.keySet();
	Iterator<String> itr = keys.iterator();
	String str_key;
	while(itr.hasNext()) {
	    str_key = itr.next();
	    graph.getModel().remove(states.get(str_key));
	}
	graph.getModel().endUpdate();
	states.clear();
	states = new Hashtable<>();	
    }
    
    /**
     * Clear all transition strings
     */
    void cleartransition_strings(){
	graph.getModel().beginUpdate();
	Set<String> keys = transition_strings.keySet();
	Iterator<String> itr = keys.iterator();
	String str_key;
	while(itr.hasNext()) {
	    str_key = itr.next();
	    graph.getModel().remove(transition_strings.get(str_key));
	}
	graph.getModel().endUpdate();
	transition_strings.clear();
	transition_strings = new Hashtable<>();	
    }
    
    /**
     * Lay out the graph hierarchically with an animated transition.
     */
    public void AutoLayout(){
	// balanced by the endUpdate once the morphing animation is done
	graph.getModel().beginUpdate();
	layout.execute(graph.getDefaultParent());
        // The morph runs 20 steps with ease 1.2, spaced 20 ms apart, so the animation takes about
        // 400 ms.
        mxMorphing morph = new mxMorphing(graphComponent, 20, 1.2, 20);

	morph.addListener("done", new mxEventSource.mxIEventListener() {
	    @Override
	    public void invoke(Object sender, mxEventObject evt)
		{
		    graph.getModel().endUpdate();
		}
	});

	morph.startAnimation();
    }

    /**
     * Init components
     */
    private void initComponents() {

        // This local layout hides the layout field. The size is preferred 400 by 300, with minimum
        // 0 and maximum Short.MAX_VALUE.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }
    
    // <editor-fold defaultstate="collapsed" desc="Data Members">
    private mxGraph graph;
    private mxGraphComponent graphComponent;
    private mxGraphLayout layout;    //geometry on graph nodes
    // </editor-fold>
    
    public Hashtable<String, Object> states;
    private Hashtable<String, Object> transitions;
    
    public Hashtable<String, Object> transition_strings;
    } //class VisualPanel
