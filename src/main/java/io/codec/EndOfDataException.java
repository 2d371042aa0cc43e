/*
 * Checked signal that makes ChunkCodec.process stop its block loop and run onFinish.
 */
package io.codec;

import java.io.IOException;

public class EndOfDataException extends IOException {
}
