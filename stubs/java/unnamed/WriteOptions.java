// Stands in for the RTMP library's per-write options that StreamableBox passes to BodyOptions.writeTo; no member of it is read.
package unnamed;

public class WriteOptions {
}
