package com.meizu.apicompat;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.media.AudioRecord;
import android.security.keystore.KeyGenParameterSpec;

import com.pritalio.libclass.XdyX5WebView;
import com.xiaomi.push.dw;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;

/** Static wrappers around newer platform and library API calls. */
public final class ApiModelOutline0 {
  /** Replacement for {@link android.app.Notification.Builder#setSmallIcon(Icon)} */
  public static Notification.Builder setSmallIcon(dw notificationBuilder, Icon smallIcon) {
    return notificationBuilder.setSmallIcon(smallIcon);
  }

  /** Replacement for {@code new android.media.AudioRecord.Builder()} */
  public static AudioRecord.Builder audioRecordBuilderNew() {
    // Each call returns a new builder, so settings never carry over between recorders.
    return new AudioRecord.Builder();
  }

  /** Replacement for {@code new android.security.keystore.KeyGenParameterSpec.Builder(String, int)} */
  public static KeyGenParameterSpec.Builder keyGenParameterSpecBuilderNew(String keystoreAlias, int purposes) {
    // Purposes combines KeyProperties PURPOSE flags with bitwise OR, for example PURPOSE_ENCRYPT |
    // PURPOSE_DECRYPT, and the alias names the keystore entry.
    return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
  }

  /** Replacement for {@code new java.util.zip.ZipFile(File, Charset)} */
  public static ZipFile zipFileNew(File file, Charset charset) throws IOException {
    // The charset decodes entry names and comments, so a wrong one garbles names instead of
    // failing, while open errors surface as IOException.
    return new ZipFile(file, charset);
  }

  /** Replacement for {@code new java.util.zip.ZipFile(String, Charset)} */
  public static ZipFile zipFileNew(String name, Charset charset) throws IOException {
    // This behaves like the File overload, with the archive given by path.
    return new ZipFile(name, charset);
  }

  /** Does nothing. */
  public static void noOp() {}

  /** Replacement for {@link com.yanzhenjie.permission.PermissionActivity#requestPermissions(String[], int)} */
  public static void requestPermissions(PermissionActivity permissionActivity, String[] permissions, int requestCode) {
    permissionActivity.requestPermissions(permissions, requestCode);
  }

  /** Replacement for {@link com.pritalio.libclass.XdyX5WebView#setDataDirectorySuffix(String)} */
  public static void setDataDirectorySuffix(
      String suffix) {
    // This is a static call, so it needs no web view instance.
    XdyX5WebView.setDataDirectorySuffix(suffix);
  }

  /** Does nothing. */
  public static void doNothing() {}

  /** Does nothing. */
  public static void emptyStub() {}

  /** Does nothing. */
  public static void skip() {}
}
