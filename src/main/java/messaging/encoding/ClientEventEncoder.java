package messaging.encoding;

import com.google.firebase.encoders.annotations.Encodable;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Encodable root type that holds the encoder built from {@link MessagingEncoderConfigurator}. */
@Encodable
public abstract class ClientEventEncoder {

  private static final KeyboardViewBase encoder;

  static {
    // Built once when the class loads, so every encode and encodeTo call shares this one encoder.
    ProtoEncoderBuilder builder = new ProtoEncoderBuilder();
    MessagingEncoderConfigurator.INSTANCE.configure(builder);
    encoder = builder.build();
  }

  /** Messaging client event extension. */
  public abstract MessagingClientEventExtension getExtension();

  /** Encodes an Object into a byte array. */
  public static byte[] encode(Object object) {
    KeyboardViewBase encoder = ClientEventEncoder.encoder;
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try {
      encoder.encode(object, outputStream);
    } catch (IOException impossible) {
      // A ByteArrayOutputStream will never throw an IOException.
    }
    return outputStream.toByteArray();
  }

  /** Encodes the Object into the OutputStream. */
  public static void encodeTo(Object object, OutputStream outputStream)
      throws IOException {
    // Unlike encode, an IOException from the caller's stream reaches the caller.
    encoder.encode(object, outputStream);
  }

  /**
   * With a private constructor, code outside this file can neither subclass nor create this
   * abstract type.
   */
  private ClientEventEncoder() {}
}
