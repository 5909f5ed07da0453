/*
 * Asks an ordered list of ImageHeaderParser objects for an image's EXIF orientation or ImageType,
 * reading from an InputStream, a ByteBuffer or a ParcelFileDescriptorRewinder. Each public method
 * wraps its source in an f_2 or g_2 callback and hands it to a or b. Those loops try the parsers
 * in list order and stop at the first definite answer. Between parsers the source is put back at
 * its start, by reset() on a marked stream or by rewinding the descriptor, so every parser reads
 * from byte zero.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class a_2 {
    /**
     * Callback that asks one parser for an orientation; a calls it once per parser.
     */
    private interface f_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    private interface g_2 {
        ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Returns the first orientation other than -1, so later parsers are never asked. For example,
     * if the parsers answer -1 and then 6, the result is 6 and a third parser is not called. An
     * empty list, or all -1 answers, gives -1. An IOException from any parser ends the loop and
     * propagates.
     */
    private static int a(List<ImageHeaderParser> parsers, f_2 reader) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int orientation = reader.a(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same first-answer loop as a, but UNKNOWN is the "no answer" value and is returned when the
     * list is empty or no parser recognises the data.
     */
    private static ImageType b(List<ImageHeaderParser> parsers, g_2 reader) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageType type = reader.a(parsers.get(i));
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageType.UNKNOWN;
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // mark/reset is needed so each parser can start from the beginning; a stream without it is
        // wrapped in a pooled buffered stream that supports it.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // The anonymous class can only capture an effectively final variable, and inputStream may
        // have been reassigned just above.
        final InputStream stream = inputStream;
        // The read limit is 5242880 bytes (5 MiB); a parser that reads further than this may make
        // the reset() below fail.
        inputStream.mark(5242880);
        return a(list, new f_2() {
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    int orientation = parser.getOrientation(stream, byteArrayPool);
                    return orientation;
                } finally {
                    // Runs even when the parser throws, so the stream is back at the mark for the
                    // next parser or for the caller.
                    stream.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return a(list, new f_2() {
            public int a(ImageHeaderParser parser) throws IOException {
                int orientation;
                InputStream closeable = null;
                try {
                    // Each parser gets a fresh buffered stream over the rewound descriptor, so
                    // nothing one parser consumed is seen by the next.
                    closeable = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = parser.getOrientation(closeable, byteArrayPool);
                } catch (Throwable th) {
                    if (closeable != null) {
                        try {
                            closeable.close();
                        } catch (IOException e2) {
                        }
                    }
                    // Rewinds again before rethrowing, so the descriptor is left at its start on
                    // failure as well.
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    // Errors from close are ignored so that an answer already read is still
                    // returned.
                    closeable.close();
                } catch (IOException e) {
                }
                // Leaves the descriptor rewound for the next parser and for the caller.
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        final InputStream stream = inputStream;
        inputStream.mark(5242880);
        return b(list, new g_2() {
            public ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    ImageType type = parser.getType(stream);
                    return type;
                } finally {
                    stream.reset();
                }
            }
        });
    }

    public static ImageType getType(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        // A null buffer counts as unrecognised data rather than an error.
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }
        return b(list, new g_2() {
            public ImageType a(ImageHeaderParser parser) throws IOException {
                // Every parser is given the same ByteBuffer object.
                return parser.getType(byteBuffer);
            }
        });
    }

    public static ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return b(list, new g_2() {
            public ImageType a(ImageHeaderParser parser) throws IOException {
                ImageType type;
                InputStream closeable = null;
                try {
                    // Same open, read, close and rewind sequence as the descriptor-based
                    // getOrientation, but asks for the type.
                    closeable = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = parser.getType(closeable);
                } catch (Throwable th) {
                    if (closeable != null) {
                        try {
                            closeable.close();
                        } catch (IOException e2) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    closeable.close();
                } catch (IOException e) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }
}
