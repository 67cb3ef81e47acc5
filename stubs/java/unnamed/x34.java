// Stands in for the coverage library's frame snapshot: writes its locals and stack as a full frame.
package unnamed;

import org.objectweb.asm.Opcodes;

public class x34 {
    /** ASM frame types: Opcodes.INTEGER, internal class names, ... */
    public final Object[] locals;
    public final Object[] stack;

    public x34(Object[] locals, Object[] stack) {
        this.locals = locals;
        this.stack = stack;
    }

    public void a(a24 visitor) {
        visitor.mv.visitFrame(Opcodes.F_NEW, locals.length, locals, stack.length, stack);
    }
}
