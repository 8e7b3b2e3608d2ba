/*
 * Wraps a raw PCM file in a WAV container. pcmToWav writes a 44-byte header sized from the input
 * file and then copies the samples unchanged. Errors are logged rather than thrown, and both files
 * are closed either way.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PCM 转 WAV：16000Hz、单声道、16 位（语音识别录音的格式），在 PCM 数据前写 44 字节 WAV 头
 */
public class PcmToWavUtil {
    private int sampleRate = 16000;
    private int channels = 1;
    private int bitsPerSample = 16;

    public void pcmToWav(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // The size is read from the channel before copying, so the header matches the bytes
            // that follow.
            long audioLen = in.getChannel().size();
            writeWaveFileHeader(out, audioLen);
            FileUtils.copy(in, out);
        } catch (IOException e) {
            L.e("pcmToWav--" + e);
        } finally {
            FileUtils.closeStream(in);
            FileUtils.closeStream(out);
        }
    }

    private void writeWaveFileHeader(FileOutputStream out, long audioLen) throws IOException {
        // E.g. 16000 * 1 * 16 / 8 = 32000 bytes per second.
        long byteRate = (long) sampleRate * channels * bitsPerSample / 8;
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the audio, e.g. 32000 audio bytes give 32036.
        long dataLen = audioLen + 36;
        byte[] h = new byte[44];
        h[0] = 'R'; h[1] = 'I'; h[2] = 'F'; h[3] = 'F';
        putInt(h, 4, dataLen);
        h[8] = 'W'; h[9] = 'A'; h[10] = 'V'; h[11] = 'E';
        h[12] = 'f'; h[13] = 'm'; h[14] = 't'; h[15] = ' ';
        putInt(h, 16, 16);// fmt 块大小
        // Bytes not set stay 0, which completes the two-byte little-endian fields such as format,
        // channels and bits per sample.
        h[20] = 1;// PCM
        h[22] = (byte) channels;
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        h[32] = (byte) (channels * bitsPerSample / 8);// block align
        h[34] = (byte) bitsPerSample;
        h[36] = 'd'; h[37] = 'a'; h[38] = 't'; h[39] = 'a';
        putInt(h, 40, audioLen);
        out.write(h, 0, 44);
    }

    // 小端写入 4 字节
    private void putInt(byte[] h, int pos, long v) {
        // Lowest byte first; e.g. 16000 (0x3E80) is written as 0x80, 0x3E, 0, 0.
        h[pos] = (byte) (v & 0xff);
        h[pos + 1] = (byte) ((v >> 8) & 0xff);
        h[pos + 2] = (byte) ((v >> 16) & 0xff);
        h[pos + 3] = (byte) ((v >> 24) & 0xff);
    }
}
