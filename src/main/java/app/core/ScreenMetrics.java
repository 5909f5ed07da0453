package app.core;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 디스플레이 해상도 대응
 */
public class ScreenMetrics {
    public String suffix;
    public float shortSide;
    public float longSide;
    static ScreenMetrics instance;
    private final int designWidth = 768; // 픽셀-화면 스케일링을 위한 기준 가로 해상도
    private int paddingPx; // 기준 패딩 px  GUI크기 조절을 위해 필요
    private float scaleFactor; //  가로 길이 스케일
    public float longSideScale; //이미지용 스케일
    public final int designHeight = 1024; // 픽셀-화면 스케일링을 위한 기준 세로 해상도
    public float shortSideScale; //이미지용 스케일
    private float scaleWidth;
    private int baseSize; // 기준 패딩 px  GUI크기 조절을 위해 필요

    /**
     * 긴 쪽 길이를 가운데 영역(paddingPx)과 양쪽 영역(baseSize)으로 나누고,
     * 가운데 영역 기준 스케일을 반환한다.
     */
    private float computeLayout() {
        int basePaddingResolution = 1304; // 패딩 기준 길이

        float referenceScale = longSide / basePaddingResolution;
        paddingPx = (int) (shortSide * 1.3f);
        baseSize = Math.round(140f * referenceScale);

        // Example: long side 1920 and short side 1080 give scale 1.472, padding 1404 and base 206.
        // That leaves remains 104, so base becomes 226, padding 1468 and the result 1468/1024 ≈
        // 1.434.
        int remains = (int) longSide - (paddingPx + baseSize * 2);
        if (remains == 0) {
            return referenceScale;
        }
        baseSize = (int) (baseSize + (remains * 0.2f));
        paddingPx = (int) (longSide - baseSize * 2);
        referenceScale = paddingPx / (float) 1024;
        return referenceScale;
    }

    /**
     * Created lazily and without locking. All sizes stay zero until updateFromDisplay runs.
     */
    public static ScreenMetrics getinstance() {
        if (instance == null)
            instance = new ScreenMetrics();

        return instance;
    }

    public void updateFromDisplay(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Density above 2 selects @3x assets, otherwise @2x.
        if (metrics.density > 2) {
            suffix = "@3x";
        } else {
            suffix = "@2x";
        }
        // Long and short side are taken regardless of orientation, so rotation does not change the
        // scales.
        if (metrics.heightPixels < metrics.widthPixels) {
            longSide = metrics.widthPixels;
            shortSide = metrics.heightPixels;
        } else {
            longSide = metrics.heightPixels;
            shortSide = metrics.widthPixels;
        }

        scaleFactor = computeLayout();
        // Reference sizes are 1280 for the long side and 752 for the short side.
        longSideScale = longSide / 1280;
        shortSideScale = shortSide / 752;
        scaleWidth = shortSide / 768;

    }

    public float scaleForWidth(float width) {
        return width * scaleWidth;
    }


    public float scaleForBase(float base) {
        return base * scaleFactor;
    }

    public float scaleForSize(float size) {
        // Scales with the side margin: a baseSize of 140 gives factor 1.
        return size * (baseSize / 140f);
    }

    public int getShortSide() {
        return Math.round(shortSide);
    }

    public int getPaddingPx() {
        return paddingPx;
    }

    public float scaleForShortSide(float value) {
        return value * shortSideScale;
    }

    public float scaleForLongSide(float value) {
        return value * longSideScale;
    }
}
