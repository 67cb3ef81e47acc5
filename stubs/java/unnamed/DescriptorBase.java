// Stands in for the mp4 library's base of object descriptors that BaseDescriptor extends; nothing of it is called.
package unnamed;

public abstract class DescriptorBase {
}
