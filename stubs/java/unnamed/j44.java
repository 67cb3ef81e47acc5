// Stands in for the coverage library's probe inserter, handed to JumpInverter by its caller.
package unnamed;

public interface j44 {
    /** Writes the code that records probe id. */
    void a(int probeId);
}
