package unnamed;

import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.Descriptor;

/**
 * Bound to descriptor tag 0x00 by the annotation; adds nothing beyond the mp4 library's BaseDescriptor.
 */
@Descriptor(tags = {0x00})
public abstract  class BaseDescriptor extends com.googlecode.mp4parser.boxes.mp4.objectdescriptors.BaseDescriptor {
}
