package unnamed;

import ixvovan.googlecode.mp4parser.boxes.mp4.objectdescriptors.Descriptor;

/**
 * Bound to descriptor tag 0x00 by the annotation; adds nothing beyond DescriptorBase.
 */
@Descriptor(tags = {0x00})
public abstract  class BaseDescriptor extends DescriptorBase {
}
