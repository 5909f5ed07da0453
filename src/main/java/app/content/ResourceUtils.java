package app.content;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.core.StorageUtil;
import app.core.ScreenMetrics;
import app.download.ResourceItem;
import app.download.ResourceManager;
import app.navigation.LayerNavigator;

import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.CustomTypefaceSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 컨텐츠 폴더  경로  및  컨텐츠 조작(파일)을 관리한다.
 */
public class ResourceUtils {

    /**
     * 스토리지폴더의 (컨텐츠) 경로를 반환한다.
     *
     * @param path 컨텐츠 PATH 값
     * @return 사용될 수 있는 적합한 PATH 값
     */
    public static String getContentsPath(String path) {
        // Prefers the cache resource location; the second root is only tried when location is 0
        // and the cache copy is missing.
        String assetloc = NDKActivity.getOgCacheReasource() + checkslash(path);
        String externalloc = "";
        if (NDKActivity.getSdcardLocation() == 0) {
            if (NDKActivity.getNDKPathinfo().getFilePath() != null) {
                externalloc = NDKActivity.getNDKPathinfo().getFilePath() + checkslash(path);
            }
            if (isCorrectFile(assetloc)) {
                return assetloc;
            } else if (!(externalloc.length() == 0) && isCorrectFile(externalloc) && isCorrectFile(externalloc)) {
                return externalloc;
            } else {
                return assetloc;
            }
        } else {
            if (isCorrectFile(assetloc)) {
                return assetloc;
            } else {
                // With a non-zero location the second root is returned without checking that the
                // file exists.
                return NDKActivity.getNDKPathinfo().getFilePath() + checkslash(path);
            }
        }
    }

    /**
     * 다운로드에 사용할 컨텐츠 경로를 반환하는 함수
     *
     * @param path 컨텐츠 PATH 값
     * @return 사용될 수 있는 PATH 값을 반환한다.
     */
    public static String getContentsPathToDownload(String path) {
        // Download target depends only on the location setting, never on where a file already
        // exists, unlike getContentsPath.
        if (NDKActivity.getSdcardLocation() == 0) {
            return NDKActivity.getOgCacheReasource() + checkslash(path);
        } else {
            return NDKActivity.getNDKPathinfo().getFilePath() + checkslash(path);
        }

    }

    /**
     * 컨텐츠 폴더내 혹은 번들파일의 위치를 바로 반환한다.
     * 기본경로에 파일이 있을경우 경로를 그대로 넣어 그대로 반환하고
     * 다운로드 경로에 있을경우는 PATH 설계 형식에 맞게 변경한다.
     *
     * @param path 컨텐츠 PATH 값
     * @return 사용될 수 있는 PATH 값을 반환한다.
     */
    public static String getResourcePath(String path) {
        String assetloc = "";
        String bundleextern = "";

        assetloc = NDKActivity.getOgCacheReasource();
        // Returns an empty string instead of a path when the cache root is null or empty; callers
        // must handle "".
        if (assetloc == null || assetloc.length() == 0) {
            return "";
        }
        // A path that already contains the cache root is used as is, so the root is not prefixed
        // twice.
        if (!path.contains(assetloc))
            bundleextern = NDKActivity.getOgCacheReasource() + checkslash(path);
        else
            bundleextern = path;

        File file = new File(bundleextern);
        boolean exist = file.exists();//.. 다운로드 경로에 파일이 있을때
        if (exist) {
            return bundleextern;
        } else {
            // Asset names are relative, so a leading slash is dropped before looking inside the
            // asset folder.
            if (path.startsWith("/"))
                path = path.substring(1, path.length());
            // asset 폴더의 Dummy 경로에서 찾는다
            assetloc = path.replace("Data/", "Dummy/");
            AssetManager assets = NDKActivity.BSC_Activity.getResources().getAssets();
            boolean check;
            try {
                // Opening and closing the stream is the only existence test AssetManager offers;
                // an IOException means absent.
                assets.open(assetloc).close();
                check = true;
            } catch (IOException e) {
                check = false;
            }
            if (check) {
                return assetloc;
            } else {
                // When neither copy exists the cache path is still returned, so the result cannot
                // be used as an existence check.
                return bundleextern;
            }
        }
    }

    /**
     * 경로 맨앞에 슬래시가  있는지 확인 후 추가하는 함수
     *
     * @param original 컨텐츠 PATH 값
     * @return 첫글자 슬래시가 있는 값를 반환한다.
     */
    public static String checkslash(String original) {
        // Throws on null; an empty string becomes "/".
        if (!original.startsWith("/")) {
            original = "/" + original;
        }
        return original;
    }

    /**
     * 지정된 위치에 해당 파일의 내용을 입력하는 함수
     *
     * @param filePath     PATH 값
     * @param fileContents 파일 내용
     */
    public static void saveFile(String filePath, String fileContents) {
        File file = new File(filePath);
        try {
            if (file.exists()) {
                // The existing content is read whole into memory, so the new text ends up in front
                // of it.
                long fileLeng = file.length();
                FileInputStream fis = new FileInputStream(file);
                // The buffer matches the file length, and fos.write(read) writes the whole array
                // after the new content.
                byte[] read = new byte[(int) fileLeng];
                fis.read(read);
                fis.close();

                // Opening the output stream truncates the file, which is why the old bytes are
                // read first.
                FileOutputStream fos = new FileOutputStream(file);
                // getBytes() uses the platform default charset.
                byte[] jsonstr = fileContents.getBytes();
                fos.write(jsonstr, 0, jsonstr.length);
                //파일에 있던 데이터를 새 내용 뒤에 쓰기
                fos.write(read);
                fos.flush();
                fos.close();
            } else {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] jsonstr = fileContents.getBytes();
                fos.write(jsonstr, 0, jsonstr.length);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 폴더 및 내부에 컨텐츠 들을 삭제하는 함수
     *
     * @param directoryPath 폴더 위치값
     */
    public static void deleteFiles(String directoryPath) {
        File file = new File(directoryPath);

        if (file.isDirectory()) {
            // list() returns null when the directory cannot be read, so the loop would throw.
            String[] fileNames = file.list();
            for (int i = 0; i < fileNames.length; i++) {
                deleteFiles(directoryPath + "/" + fileNames[i]);
            }

            // Children are removed first because File.delete fails on a non-empty directory.
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * 경로 맨앞에 슬래시가  있는지 확인 한다.
     *
     * @param url 컨텐츠 PATH 값
     * @return 앞에 슬래시가 있으면 제거한 결과값을  반환한다.
     */
    public static String checkUrlfirstslash(String url) {
        // null and "" are returned unchanged; only one leading slash is removed, so "//a" becomes
        // "/a".
        if (TextUtils.isEmpty(url))
            return url;
        else {
            if (url.startsWith("/"))
                url = url.substring(1);
        }

        return url;
    }

    /**
     * 파일을 복사 하는 함수
     *
     * @param inputFileName  복사할 파일 경로
     * @param outputFileName 복사위치
     */
    public static void copyFile(String inputFileName, String outputFileName) {
        File inputFile = new File(inputFileName);
        File outputFile = new File(outputFileName);

        try {
            InputStream istream = new FileInputStream(inputFile);
            OutputStream ostream = new FileOutputStream(outputFile);

            byte[] buf = new byte[1024];
            int length;

            // read returns -1 at end of stream; the > 0 test also stops on that value.
            while ((length = istream.read(buf)) > 0) {
                ostream.write(buf, 0, length);
            }

            istream.close();
            ostream.close();
        } catch (Exception e) {
        }
    }

    /**
     * 해당 리소스들의 레이어 정보를 정리하고 저장된 파일, 폴더를 삭제한 뒤 리소스 정보를 삭제한다.
     * "popup" 항목은 제외된다.
     *
     * @param _ogNewClientInfoJson 리소스 키와 리소스 정보의 맵
     */
    public static void _unUseTownResourceRemove(HashMap<String, ResourceItem> _ogNewClientInfoJson)//.. 마을  리소스 이고 제거() //
    {
        if (_ogNewClientInfoJson == null)
            return;
        // "popup" is removed from the caller's map itself, not from a copy.
        if (_ogNewClientInfoJson.containsKey("popup")) {
            _ogNewClientInfoJson.remove("popup");
        }
        if (_ogNewClientInfoJson.size() == 0)
            return;
        String path = "";
        // The key set is turned into an array on every pass. The map is not changed during the
        // loop, so the order stays the same.
        for (int i = 0; i < _ogNewClientInfoJson.keySet().size(); i++) {
            ResourceItem ogresourceinfo = _ogNewClientInfoJson.get(_ogNewClientInfoJson.keySet().toArray()[i]);
            path = getResourcePath(ogresourceinfo.downloadPath);
            String mpath = "";
            // A .json entry names a file, so the folder that holds it is deleted.
            if (path.contains(".json")) {
                mpath = path.substring(0, path.lastIndexOf("/"));
            } else {
                mpath = path;
            }

                File file = new File(mpath);
                // Layers are detached before the folder is deleted. The resource record is removed
                // in both branches.
                if (file.exists() && ogresourceinfo.downloadPath.length() > 0) {
                    LayerNavigator.getinstance().deleteCachedFiles(ogresourceinfo.itemKey, path);
                    StorageUtil.deleteFolder(file);
                    ResourceManager.getInstance().removeResource(ogresourceinfo.itemKey);//... 번들 정보를 삭제 한다.
                } else {
                    ResourceManager.getInstance().removeResource(ogresourceinfo.itemKey);//... 번들 정보를 삭제 한다.
                }
        }
    }

    /**
     * 쓰기 가능한 내부 저장소 경로를 반환한다.
     *
     * @param mcontext 경로를 가져올 Context
     */
    public static String getWriteAblePath(Context mcontext) {
        String path = mcontext.getFilesDir().getAbsolutePath();
        return path;
    }

    /**
     * 경로가 "/"로 시작하고 존재하는 파일(bundle, kyc는 폴더도 허용)인지 확인한다.
     */
    public static boolean isCorrectFile(String fullPath) {
        // Relative paths are rejected before any file system access.
        if (!fullPath.startsWith("/"))
            return false;
        File file = new File(fullPath);
        if (file.exists()) {
            // Names ending in "bundle" or "kyc" may be directories; every other path has to be a
            // regular file.
            if (fullPath.endsWith("bundle") || fullPath.endsWith("kyc")) {
                if (file.isDirectory()) {
                    return true;
                }
            }
            if (file.isFile()) {
                return true;
            }
        }

        return false;
    }
    /**
     * 어싯폴더 안에 해당  리소스가 존재여부 판단하는 함수
     *
     * @param assetPath
     */
    public static boolean isExistFile(String assetPath) {
        // Unlike getResourcePath, the Dummy substitution applies only to paths starting with
        // "/Data/", and the leading slash stays.
        if(assetPath.length()==0) return false;
        boolean check = false;
        File file = new File(assetPath);
        if (file.exists()) {
            return true;
        }else {
            if(assetPath.startsWith("/Data/"))assetPath = assetPath.replace("Data/", "Dummy/");
            AssetManager assets = NDKActivity.BSC_Activity.getResources().getAssets();
            try {
                assets.open(assetPath).close();
                check = true;
            } catch (IOException e) {
                check = false;
            }
            return  check;
        }

    }

    /**
     *  화면 해상도 식별자를 파일 확장자 앞에 붙인 경로를 반환하는 함수
     * @param path 초기 지정 PATH 값
     * @return 해상도 식별자가 붙은 문자열을 반환한다.
     */
    public static String getdensityPath(String path)
    {
        // Skipping paths that already have the suffix keeps repeated calls from adding it twice.
        if(path.contains(ScreenMetrics.getinstance().suffix))
            return path;
        // Throws when the path has no "."; e.g. "a/b.png" with suffix "_x" becomes "a/b_x.png".
        int mindex = path.lastIndexOf(".");
        return path.substring(0, mindex) + ScreenMetrics.getinstance().suffix+ path.substring(mindex, path.length());
    }

    /**
     * TextView에 2가지 font()를 적용하는 함수
     * @param bold 지정 폰트를 적용할 앞부분 문자열
     * @param font 뒤에 붙는 문자열
     * @param txt 텍스트
     */
    public static void setMultiFontText(String bold,String font,TextView txt)
    {
        String notice = bold+font;
        Typeface fontTypeface = ResourcesCompat.getFont(NDKActivity.BSC_Activity,R.font.nanum_square_otf_ac_eb);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(notice);
        // EXCLUSIVE_INCLUSIVE lets text later inserted at the end of the first part take the same
        // font.
        spannableBuilder.setSpan(new CustomTypefaceSpan("",fontTypeface), 0, bold.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        txt.setText(spannableBuilder);
    }
    /**
     * TextView에 Bold style을 적용하는 함수
     * @param bold bold style을 적용할 앞부분 문자열
     * @param font 뒤에 붙는 문자열
     * @param txt 텍스트
     */
    public static void setBoldStyle(String bold,String font,TextView txt)
    {
        String notice = bold+font;
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(notice);
        // Only the first bold.length() characters are bold; an empty first part yields no styled
        // text.
        spannableBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bold.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        txt.setText(spannableBuilder);
    }
    /**
     * TextView에 사용자 높이값을 0 ~ 지정값 으로 지정할때 글자 스케일값을 변경하는 함수
     * @param txt 텍스트
     * @param hvalue  입력 높이값
     */
    public static void setTextSizeOnHeight(TextView txt , int hvalue){
        Paint textPaint = new Paint();
        Rect textBound = new Rect();
        Typeface typeface = txt.getTypeface();
        textPaint.setTypeface(typeface);
        float textSize =  txt.getTextSize();
        textPaint.setTextSize(textSize);
        String targetText = txt.getText().toString();
        // Measures the real glyph bounds in pixels, which can be smaller than the line height.
        textPaint.getTextBounds(targetText, 0, targetText.length(), textBound);

        // Shrinks by 1 px per step until the text fits. If hvalue is 0 or negative and the text
        // has visible glyphs, the size goes to 0 or below.
        while(textBound.height() > hvalue){
            textSize -= 1;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(targetText, 0, targetText.length(), textBound);
        }
        // The size is in pixels, so it is set with COMPLEX_UNIT_PX to avoid scaling it a second
        // time.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

    }


}
