// Stands in for the bytecode library's label: an ASM Label, plus the probe data that b44 reads and sets.
package unnamed;

import org.objectweb.asm.Label;

public class z14 extends Label {
    /** Probe id of the edge into this label, -1 for none; set by the analysis that numbers probes. */
    public int probeId = -1;
    public boolean done;
    public z14 intermediate;
}
