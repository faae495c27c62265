package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a 2-factor-authentication one-time-password (OTP).
 */
public interface OtpProvider2 {

  OtpProvider2 NONE = username -> null;

  /**
   * Provides a new OTP.
   *
   * @param username the user for which a new OTP is requested
   * @return the OTP, or null, if no OTP could be provided
   */
  @Nullable
  String getOtp(@NotNull String username);

}
