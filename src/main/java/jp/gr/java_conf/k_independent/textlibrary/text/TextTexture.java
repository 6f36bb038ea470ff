/*
 * Keeps the settings of a texture image painted inside styled text (offset, rotation in degrees,
 * uniform scale and the image URI) and turns them into a BitmapShader on the text's Paint.
 * setDrawText has to come first, because nearly every method dereferences drawText without a null
 * check. loadBitmap reads the image from the URI given to setUri, and applyShader builds the
 * shader's local matrix from the stored settings. translateShader, setRotationAngle and
 * setScaleFactor then change the existing shader's matrix by a difference and store the new value.
 * JSON and Parcel carry only the settings and the URI, never the bitmap, so a restored instance
 * needs loadBitmap again.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.effect.BitmapLoader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * テキスト内にテクスチャ画像を描画する。
 */
public final class TextTexture implements Parcelable {

    /**
     * Location of the texture image; null means no texture is set.
     */
    private Uri uri;
    @NonNull
    private static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.REPEAT;
    /**
     * Offset in text coordinates, added to by translateShader so that a rebuilt shader ends up at
     * the same place.
     */
    private float dx;
    private float dy;
    private int rotationAngle;
    /**
     * Starts at 1 so a fresh instance applies no scaling and the ratio in setScaleFactor has a
     * nonzero divisor.
     */
    private float scaleFactor = DEFAULT_SCALE_FACTOR;
    /**
     * Loaded image; it is not written to JSON or Parcel.
     */
    private Bitmap bitmap;
    @NonNull
    private StyledText drawText;

    /**
     * Leaves drawText unset; setDrawText must follow before use.
     */
    public TextTexture() {
    }

    /**
     * テクスチャ画像に移動、回転、拡大縮小などを適用し、描画に適用する。
     *
     * @param bitmap テクスチャ用ビットマップ
     */
    private void applyShader(@Nullable final Bitmap bitmap) {
        if (bitmap != null) {
            // The pre* calls build translate·rotate·scale, so a texture point is scaled first,
            // then rotated, then shifted; both scale and rotation pivot on the text's centre.
            final Matrix matrixForBitmap = new Matrix();
            final Matrix localMatrix = new Matrix();
            final Shader bitmapShader = new BitmapShader(bitmap, DEFAULT_TILE_MODE, DEFAULT_TILE_MODE);
            matrixForBitmap.preTranslate(dx, dy);
            matrixForBitmap.preRotate(rotationAngle, drawText.getHalfTextWidth(), drawText.getHalfTextHeight());
            matrixForBitmap.preScale(scaleFactor, scaleFactor, drawText.getHalfTextWidth(), drawText.getHalfTextHeight());
            // A fresh shader has an identity local matrix, so this preConcat in effect sets the
            // matrix to matrixForBitmap.
            bitmapShader.getLocalMatrix(localMatrix);
            localMatrix.preConcat(matrixForBitmap);
            bitmapShader.setLocalMatrix(localMatrix);

            final Paint paint = drawText.getPaint();
            if (paint != null) {
                paint.setShader(bitmapShader);
            }
        } else {
            // Without a bitmap the texture is removed, and drawText is asked to put back its own
            // fill shader.
            final Paint paint = drawText.getPaint();
            if (paint != null) {
                paint.setShader(null);
            }
            drawText.updateFillShader();
        }
    }

    /**
     * 指定座標にテクスチャ画像を描画するための座標変換を行う。
     *
     * @param dx 座標X
     * @param dy 座標Y
     */
    public final void translateShader(final float dx, final float dy) {
        // Acts on whatever shader the paint holds; with none, nothing moves and dx and dy stay as
        // they are.
        final Paint paint = drawText.getPaint();
        final Shader shader = paint != null ? paint.getShader() : null;
        if (shader != null) {
            final Matrix matrixForShader = new Matrix();
            final Matrix localMatrix = new Matrix();
            matrixForShader.setTranslate(dx, dy);
            shader.getLocalMatrix(localMatrix);
            // postConcat applies the shift after the existing rotate and scale, so it moves along
            // the text's axes. Moving by (5, 0) twice adds 10 to dx.
            localMatrix.postConcat(matrixForShader);
            shader.setLocalMatrix(localMatrix);
            this.dx += dx;
            this.dy += dy;
        }
    }

    /**
     * テクスチャ用のビットマップ画像を設定する。<br>
     * {@link TextTexture#setUri(Uri)}で設定されたURIに基づきビットマップ画像が読み込まれ設定される。
     *
     * @param context アプリケーションコンテキスト
     */
    public final void loadBitmap(@NonNull final Context context) {
        final Uri tempUri = uri;
        if (tempUri != null) {
            // The image is requested as a square with the longer layout side; a 300×120 layout
            // asks for 300×300.
            final float layoutWidth = drawText.getLayoutWidth();
            final float layoutHeight = drawText.getLayoutHeight();
            // 幅の長い方に画像サイズを合わせる
            final float size = layoutWidth >= layoutHeight ? layoutWidth : layoutHeight;
            final Point point = new Point((int) size, (int) size);
            final ContentResolver contentResolver = context.getContentResolver();
            try {
                bitmap = BitmapLoader.load(contentResolver, tempUri, 0, point, false);
            } catch (FileNotFoundException e) {
                bitmap = null;
            }
            if (bitmap != null) {
                applyShader(bitmap);
            }
        }
    }

    /**
     * 描画時のテクスチャ画像の回転角度を取得する。
     *
     * @return 回転角度
     */
    public final int getRotationAngle() {
        return rotationAngle;
    }

    /**
     * 描画時のテクスチャ画像の拡大縮小率を取得する。
     *
     * @return 拡大縮小率
     */
    public final float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * テクスチャ用のビットマップ画像に関連付けられたURIを取得する。
     *
     * @return テクスチャ用ビットマップのURI
     */
    public final Uri getUri() {
        return uri;
    }

    /**
     * テキストにテクスチャ画像が描画されているか否かを取得する。
     *
     * @return true ＝ テクスチャ画像描画あり
     */
    public final boolean hasBitmapShader() {
        // All three must hold: a URI, a loaded bitmap, and a BitmapShader currently on the paint.
        return uri != null && bitmap != null && drawText.getPaint().getShader() instanceof BitmapShader;
    }

    /**
     * JSON文字列のデータにテクスチャ画像に関するデータが含まれる場合は、それを読み込み復元する。
     *
     * @param reader JSON文字列リーダー
     * @throws IOException JSONフォーマットエラー
     */
    public final void readJson(@NonNull final JsonReader reader) throws IOException {
        // Keys that are missing keep their current values and unknown keys are skipped; neither
        // the bitmap nor the shader is touched here.
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name == null) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case JSON_KEY_DX: {
                    dx = (float) reader.nextDouble();
                    break;
                }
                case JSON_KEY_DY: {
                    dy = (float) reader.nextDouble();
                    break;
                }
                case JSON_KEY_ROTATION_ANGLE: {
                    rotationAngle = reader.nextInt();
                    break;
                }
                case JSON_KEY_SCALE_FACTOR: {
                    scaleFactor = (float) reader.nextDouble();
                    break;
                }
                case JSON_KEY_URI: {
                    // A JSON null has to be consumed with skipValue before the URI is cleared.
                    if (reader.peek() != JsonToken.NULL) {
                        uri = Uri.parse(reader.nextString());
                    } else {
                        reader.skipValue();
                        uri = null;
                    }
                    break;
                }
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * テクスチャ用ビットマップのデータをリセットする。
     */
    public final void reset() {
        // Puts back the values a new instance starts with, then removes the texture from the
        // paint.
        dx = DEFAULT_DX;
        dy = DEFAULT_DY;
        rotationAngle = DEFAULT_ROTATION_ANGLE;
        scaleFactor = DEFAULT_SCALE_FACTOR;
        uri = null;
        bitmap = null;
        applyShader(null);
    }

    /**
     * テクスチャ用ビットマップのURIを設定する。
     *
     * @param uri テクスチャ用ビットマップのURI
     */
    public final void setUri(@NonNull final Uri uri) {
        this.uri = uri;
    }

    /**
     * テクスチャ画像を描画するテキストのデータを設定する。
     *
     * @param drawText テキストデータ
     */
    public final void setDrawText(@NonNull final StyledText drawText) {
        this.drawText = drawText;
    }

    /**
     * インスタンス1のテクスチャデータをインスタンス2に設定する。
     *
     * @param src インスタンス1
     */
    public final void copyFrom(@NonNull final TextTexture src) {
        dx = src.dx;
        dy = src.dy;
        rotationAngle = src.rotationAngle;
        scaleFactor = src.scaleFactor;
        final Bitmap tempBitmap = src.bitmap;
        // buildUpon().build() gives a new Uri equal to the source's.
        uri = src.uri != null ? src.uri.buildUpon().build() : null;
        // The copy is mutable; ARGB_8888 is used when the source reports no config.
        bitmap = tempBitmap != null ? tempBitmap.copy(tempBitmap.getConfig() != null ? tempBitmap.getConfig() : Bitmap.Config.ARGB_8888, true) : null;
        // The shader uses this instance's copied settings and its own drawText, which must already
        // be set.
        applyShader(src.bitmap);
    }

    /**
     * テクスチャ画像の回転角度を設定し、描画に反映する。
     *
     * @param rotationAngle 回転角度
     */
    public final void setRotationAngle(final int rotationAngle) {
        // Only the change in angle is applied, read from the texture attached to drawText. Going
        // from 30 to 90 rotates by 60 about the text centre. With preConcat on a matrix built as
        // translate·rotate·scale, the same pivot and uniform scale give the same result as
        // rebuilding with the new angle.
        final Paint paint = drawText.getPaint();
        final Shader shader = paint != null ? paint.getShader() : null;
        if (shader != null) {
            final Matrix matrixForShader = new Matrix();
            final Matrix localMatrix = new Matrix();
            final float newRotationAngle = rotationAngle;
            final float currentAngle = drawText.getTextTexture().rotationAngle;
            final float diffAngle = newRotationAngle - currentAngle;
            final float halfWidth = drawText.getHalfTextWidth();
            final float halfHeight = drawText.getHalfTextHeight();
            matrixForShader.setRotate(diffAngle, halfWidth, halfHeight);
            shader.getLocalMatrix(localMatrix);
            localMatrix.preConcat(matrixForShader);
            shader.setLocalMatrix(localMatrix);

            // Stored only when a shader exists; otherwise the requested angle is dropped.
            drawText.getTextTexture().rotationAngle = rotationAngle;
        }
    }

    /**
     * テクスチャ画像の拡大縮小率を設定して、描画に反映する。
     *
     * @param scaleFactor 拡大縮小率
     */
    public final void setScaleFactor(final float scaleFactor) {
        final Paint paint = drawText.getPaint();
        final Shader shader = paint != null ? paint.getShader() : null;
        if (shader != null) {
            final Matrix matrixForShader = new Matrix();
            final Matrix localMatrix = new Matrix();
            final float newScaleFactor = scaleFactor;
            final float currentScaleFactor = drawText.getTextTexture().scaleFactor;
            // The scale is applied as a ratio: going from 2 to 3 scales by 1.5 about the text
            // centre, after the existing matrix in the same way as the rotation.
            final float diffScaleFactor = newScaleFactor / currentScaleFactor;
            final float halfWidth = drawText.getHalfTextWidth();
            final float halfHeight = drawText.getHalfTextHeight();
            matrixForShader.setScale(diffScaleFactor, diffScaleFactor, halfWidth, halfHeight);
            shader.getLocalMatrix(localMatrix);
            localMatrix.preConcat(matrixForShader);
            shader.setLocalMatrix(localMatrix);

            // Like the angle, kept only when a shader was found.
            drawText.getTextTexture().scaleFactor = scaleFactor;
        }
    }

    /**
     * データをJSON文字列として構築し取得する。<br>
     * テクスチャ用ビットマップ関する情報を持つ。<br>
     * ビットマップ画像自体は含まれない。
     *
     * @param writer JSON文字列ライター
     * @throws IOException JSONフォーマットエラー
     */
    public final void writeJson(@NonNull final JsonWriter writer) throws IOException {
        writer.beginObject();
        // Float.valueOf makes the value a Number for JsonWriter.value.
        writer.name(JSON_KEY_DX).value(Float.valueOf(dx));
        writer.name(JSON_KEY_DY).value(Float.valueOf(dy));
        writer.name(JSON_KEY_ROTATION_ANGLE).value(rotationAngle);
        writer.name(JSON_KEY_SCALE_FACTOR).value(Float.valueOf(scaleFactor));
        // A missing URI is written as JSON null, which readJson reads back as null.
        writer.name(JSON_KEY_URI).value(uri != null ? uri.toString() : null);
        writer.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeFloat(dx);
        dest.writeFloat(dy);
        dest.writeInt(rotationAngle);
        dest.writeFloat(scaleFactor);
        dest.writeString(uri != null ? uri.toString() : null);
    }

    /**
     * Restores only the settings and the URI; bitmap and drawText stay unset until setDrawText and
     * loadBitmap.
     */
    private TextTexture(@NonNull final Parcel parcel) {
        dx = parcel.readFloat();
        dy = parcel.readFloat();
        rotationAngle = parcel.readInt();
        scaleFactor = parcel.readFloat();
        final String uriString = parcel.readString();
        uri = uriString != null ? Uri.parse(uriString) : null;
    }

    /**
     * Key names shared by writeJson and readJson; renaming one stops saved data from reading back.
     */
    public static final String JSON_KEY_URI = "URI";
    public static final String JSON_KEY_DX = "Dx";
    public static final String JSON_KEY_DY = "Dy";
    public static final String JSON_KEY_ROTATION_ANGLE = "RotationDegrees";
    public static final String JSON_KEY_SCALE_FACTOR = "ScaleFactor";
    /**
     * Values that reset restores.
     */
    private static final float DEFAULT_DX = 0;
    private static final float DEFAULT_DY = 0;
    private static final int DEFAULT_ROTATION_ANGLE = 0;
    private static final float DEFAULT_SCALE_FACTOR = 1F;

    /**
     * Factory that Parcelable needs for rebuilding instances from a Parcel.
     */
    public static final Creator<TextTexture> CREATOR = new Creator<TextTexture>() {

        @Override
        @NonNull
        public TextTexture createFromParcel(@NonNull final Parcel source) {
            return new TextTexture(source);
        }

        @Override
        @NonNull
        public TextTexture[] newArray(final int size) {
            return new TextTexture[size];
        }
    };
}
