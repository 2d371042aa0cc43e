/*
 * Copies data from an input stream to an output stream one block at a time, leaving the step size,
 * header size and chunk copying to subclasses. process wraps the input in a PushbackInputStream
 * and calls onStart. It then loops: readBlockSize gives a block length, the block is copied in
 * step-sized chunks, and onBlockEnd runs. The loop ends only when an EndOfDataException escapes
 * from one of these calls, which triggers onFinish; any other IOException propagates without
 * onFinish. encodeString runs a string through the same process.
 */
package io.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class ChunkCodec {

    /**
     * 将InputStream 中的 数据读入 生成Out
     */
    public void process(InputStream in, OutputStream out) throws IOException {
        PushbackInputStream pbIn;

        // The one-argument PushbackInputStream constructor gives a one-byte pushback buffer, so
        // hooks can unread at most one byte at a time.
        pbIn = new PushbackInputStream(in);
        onStart(pbIn, out);

        // Nothing but EndOfDataException leaves this loop, so at end of input a subclass hook must
        // throw it or process never returns.
        while (true) {
            try {
                int pos = 0;
                int bs = readBlockSize(pbIn, out);

                /**
                 * 分片
                 */
                while (pos + getStepSize() < bs) {
                    copyChunk(pbIn, out, getStepSize());
                    pos += getStepSize();
                }

                // getStepSize must be positive or the chunk loop never advances. With step 4 and
                // block 10 the loop copies at 0 and 4, leaving pos at 8, and the else branch
                // copies the last 2 bytes. With block 8 the loop copies once, and this branch
                // copies the final full chunk.
                if (pos + getStepSize() == bs) {
                    copyChunk(pbIn, out, getStepSize());
                    pos += getStepSize();
                } else {
                    copyChunk(pbIn, out, bs - pos);
                }

                onBlockEnd(pbIn, out);
            } catch (EndOfDataException e) {
                onFinish(pbIn, out);
                break;
            }
        }
    }

    /**
     * 将string 转码 输出 byte[]
     */
    public byte[] encodeString(final String inString) throws IOException {
        byte[] inData;
        ByteArrayInputStream in;
        ByteArrayOutputStream out;

        inData = new byte[inString.length()];
        // This getBytes overload keeps only the low eight bits of each char, so inData holds
        // exactly one byte per char.
        inString.getBytes(0, inString.length(), inData, 0);
        in = new ByteArrayInputStream(inData);
        out = new ByteArrayOutputStream();

        process(in, out);

        return out.toByteArray();
    }

    /**
     * The default reads nothing and reports the fixed header size for every block.
     */
    protected int readBlockSize(PushbackInputStream in, OutputStream out) throws IOException {
        return getHeaderSize();
    }

    /**
     * Reads byte by byte and returns -1 only when the very first read hits end of stream.
     * Otherwise it returns the count stored; for example, length 4 with 2 bytes left returns 2.
     */
    protected int readBytes(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        for (int i = 0; i < length; i++) {
            int read;

            read = in.read();
            if (read == -1) {
                return (i == 0) ? -1 : i;
            } else {
                buffer[offset + i] = (byte) read;
            }
        }

        return length;
    }

    protected abstract int getStepSize();

    protected abstract int getHeaderSize();

    protected abstract void copyChunk(PushbackInputStream in, OutputStream out, int length) throws IOException;

    protected void onStart(PushbackInputStream in, OutputStream out) throws IOException {
    }

    protected void onFinish(PushbackInputStream in, OutputStream out) throws IOException {
    }

    protected void onBlockEnd(PushbackInputStream in, OutputStream out) throws IOException {
    }
}
