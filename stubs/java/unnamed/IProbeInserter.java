// Stands in for the coverage library's probe inserter (JaCoCo's org.jacoco.core.internal.instr.IProbeInserter,
// which its jar keeps package-private), handed to JumpInverter by its caller.
package unnamed;

public interface IProbeInserter {
    /** Writes the code that records probe id. */
    void insertProbe(int id);
}
