// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), not served by Maven Central.
// Only used as a parameter type here; the stand-in never calls it.
package com.iflytek.cloud;

public interface SynthesizerListener {
}
