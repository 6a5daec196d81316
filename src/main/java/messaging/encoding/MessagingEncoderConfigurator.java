/*
 * Registers one encoder per messaging event type on an EncoderConfig; ClientEventEncoder's static
 * initializer calls configure on a builder through the shared INSTANCE before it builds its
 * encoder.
 */
package messaging.encoding;

import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;
import com.google.firebase.messaging.reporting.MessagingClientEvent;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

/**
 * Registers the encoders for the messaging event types on an {@link EncoderConfig}.
 */
public final class MessagingEncoderConfigurator implements Configurator {
  public static final Configurator INSTANCE = new MessagingEncoderConfigurator();

  private MessagingEncoderConfigurator() {}

  @Override
  public final void configure(EncoderConfig<?> config) {
    // Each call binds a class to the encoder instance used for objects of that class.
    config.registerEncoder(ClientEventEncoder.class, ClientEventEncoderEncoder.INSTANCE);
    config.registerEncoder(MessagingClientEventExtension.class, MessagingClientEventExtensionEncoder.INSTANCE);
    config.registerEncoder(MessagingClientEvent.class, MessagingClientEventEncoder.INSTANCE);
  }
}
