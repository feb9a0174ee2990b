/*
 * Builds the image files for an order's entries on background threads. Each entry with a photo
 * name has its cut-out PNG, read from PathConfig's cut folders, either copied or passed through
 * ImageUtils with background colours and sizes, and the results go into a folder named by the
 * order number. Every public generate method follows one path: return on a null order, start a new
 * Thread, hand an existing folder to deleteFile or create it, walk the entries, then call
 * onGenerateSuccess, or onGenerateFail on an Exception, from that thread. The entry's chosen
 * colour id, its keyId spec (default cloud id 1) and the spec's comma-separated colour ids decide
 * which files appear: a main name.png and one name-<colour cloudId> file per other allowed colour.
 * The methods differ in target folder, in pixel size (the cutout's own, the spec width or twice
 * it), in whether all entries or only the first are handled, and in the print sheets generatePhoto
 * adds for type 9 orders.
 */
package com.telririx.first.idphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.dao.IdphotoOrderInfo;
import com.telririx.first.idphoto.dao.IdphotoPrint;
import com.telririx.first.idphoto.listener.OnGenerateListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 生成工具类
 */

public class GenerateUtils {

    /**
     * Re-encodes the bitmap as JPEG at the given quality (0 to 100) and decodes it back, so the result
     * carries the compression loss but keeps the original pixel size. JPEG has no alpha, so
     * transparent areas come back opaque.
     */
    private static Bitmap compressBitmap(Bitmap image, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // compress only writes into the in-memory stream, so no file is touched and the input
        // bitmap keeps its pixels; decodeByteArray then returns null instead of throwing if the
        // bytes cannot be decoded.
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);// 把压缩后的数据生成图片
    }

    /**
     * Round-trips the bitmap through PNG in memory and decodes it back. Android ignores the
     * quality argument for lossless PNG, so unlike compressBitmap no compression loss is added and
     * transparency is kept. The result is a newly decoded bitmap, or null if decoding fails.
     */
    private static Bitmap compressPNGBitmap(Bitmap image, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);// 把压缩后的数据生成图片
    }

    /**
     * 计算订单生成照片所需数量信息
     */

    public static int generateCount(IdphotoOrder idphotoOrder, DaoManager daoManger) {
        // A null order or DAO gives 0; otherwise the method returns 1 after the comType 1 walk
        // below. Nothing here catches exceptions, so a throw during that walk, such as from a null
        // background-colour string being split, reaches the caller.
        if (idphotoOrder == null || daoManger == null) {
            return 0;
        }
        // getComType returns a boxed number that is unboxed for this comparison, so a null comType
        // throws NullPointerException.
        if (idphotoOrder.getComType() == 1) {
            int num = 0;
            List<IdphotoOrderInfo> idphotoOrderInfoList = idphotoOrder.getOrderInfos();
            if (idphotoOrderInfoList != null && idphotoOrderInfoList.size() > 0) {
                for (int i = 0, size = idphotoOrderInfoList.size(); i < size; i++) {
                    IdphotoOrderInfo idphotoOrderInfoTemp = idphotoOrderInfoList.get(i);
                    if (idphotoOrderInfoTemp != null) {
                        // An entry without a positive keyId falls back to spec cloud id 1, the
                        // same default each generate method below uses; for example keyId 0 looks
                        // up spec 1 and keyId 12 looks up spec 12.
                        Long cId = 1L;
                        if (idphotoOrderInfoTemp.getKeyId() > 0) {
                            cId = idphotoOrderInfoTemp.getKeyId();
                        }
                        Idphoto idphotoTemp = daoManger.getIdphotoByCloudID(cId);
                        if (idphotoTemp != null) {
                            String cids = idphotoTemp.getBgColor();
                            // The spec stores its allowed background colours as one string of
                            // colour cloud ids separated by commas, so "3,5,8" becomes the ids 3,
                            // 5 and 8.
                            String[] cidsArr = cids.split(",");
                            List<String> cidsList = null;
                            if (cidsArr != null && cidsArr.length > 0) {
                                cidsList = Arrays.asList(cidsArr);
                            }
                        }
                    }
                }
            }
        }
        return 1;
    }

    /**
     * 生成订单照片，规格照另按背景色生成排版冲印图
     */

    public static void generatePhoto(final IdphotoOrder idphotoOrder, final Context context, final OnGenerateListener onGenerateListener) {
        // A null order returns before any thread is started, so the listener gets neither success
        // nor failure and a caller waiting on it is never told.
        if (idphotoOrder == null) {
            return;
        }
        // Everything below runs on this new plain Thread, so the caller returns at once; both
        // listener calls come from this thread, so a listener that touches views has to move to
        // the main thread itself.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DaoManager daoManger = DaoManager.getInstance(context);
                    // 获取路径
                    String savePath = PathConfig.orderPhotoPath + idphotoOrder.getNo() + "/";
                    // 检查路径是否存在，存在则删除重新生成
                    if (FileUtils.isFolderExist(savePath)) {
                        // An existing order folder goes to FileIdphotoUtils.deleteFile before any
                        // entry is processed, and makeFolders runs only when the folder was
                        // absent. Every file this run writes goes under savePath, which is
                        // orderPhotoPath plus the order number and a slash, e.g. orderPhotoPath +
                        // "A100/".
                        FileIdphotoUtils.deleteFile(new File(savePath), true);
                    } else {
                        FileUtils.makeFolders(savePath); // 创建文件夹
                    }
                    // Entries are handled in list order. An entry with an empty photo name is
                    // skipped without error and does not stop success being reported. A null entry
                    // throws on getIdphotoName and ends the run in onGenerateFail, and the files
                    // of earlier entries stay in place.
                    List<IdphotoOrderInfo> idphotoOrderInfoList = idphotoOrder.getOrderInfos();
                    if (idphotoOrderInfoList != null && idphotoOrderInfoList.size() > 0) {
                        for (int index = 0, size = idphotoOrderInfoList.size(); index < size; index++) {
                            IdphotoOrderInfo idphotoOrderInfo = idphotoOrderInfoList.get(index);
                            if (!StringUtils.isEmpty(idphotoOrderInfo.getIdphotoName())) {
                                // cutBitmap holds the entry's source cutout; only comType 1
                                // preloads it here, and other orders leave it null until a section
                                // below loads orderCutPath on demand.
                                Bitmap cutBitmap = null;
                                Log.e("orderrun: ", idphotoOrder.getComType().toString());
                                if (idphotoOrder.getComType() == 1) {
                                    if (idphotoOrderInfo.getKeyId() > 0) {
                                        // For a spec entry with no chosen colour, outside stype 2,
                                        // the cutout comes from orderCCutPath; every other comType
                                        // 1 case reads orderCutPath. For example keyId 7,
                                        // cloudColorId 0 and stype 1 read orderCCutPath + name +
                                        // ".png", while the same entry with stype 2 or
                                        // cloudColorId 4 reads orderCutPath + name + ".png".
                                        if (idphotoOrderInfo.getCloudColorId() <= 0 && idphotoOrder.getStype() != 2) {
                                            // isFileExist guards decodeFile, but decodeFile still
                                            // returns null for a file that exists and cannot be
                                            // decoded; later sections treat that null the same as
                                            // a missing file.
                                            Boolean isExit = FileUtils.isFileExist(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (isExit) {
                                                cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            } else {
                                                cutBitmap = null;
                                            }
                                        } else {
                                            Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (isExit) {
                                                cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            } else {
                                                cutBitmap = null;
                                            }
                                        }
                                    } else {
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        } else {
                                            cutBitmap = null;
                                        }
                                    }
                                }
                                // color is the entry's chosen background, colorList every
                                // background its spec allows, and idphotoPrint the spec's print
                                // layout. Each can stay null, and each later section checks the
                                // ones it needs before using them.
                                IdphotoColor color = null;
                                List<IdphotoColor> colorList = null;
                                IdphotoPrint idphotoPrint = null;
                                // Only a positive cloudColorId is looked up, so 0 and negative ids
                                // both leave color null.
                                if (idphotoOrderInfo.getCloudColorId() > 0) {
                                    color = daoManger.getIdphotoColorByCloudID(idphotoOrderInfo.getCloudColorId()); // 当前选中颜色
                                }
                                Long cId = 1L;
                                if (idphotoOrderInfo.getKeyId() > 0) {
                                    cId = idphotoOrderInfo.getKeyId();
                                }
                                // The spec is looked up by keyId, or by cloud id 1 when the entry
                                // has none, so entries without a spec still get spec 1's colour
                                // list and print layout.
                                Idphoto idphotoTemp = daoManger.getIdphotoByCloudID(cId);
                                if (idphotoTemp != null) {
                                    String cids = idphotoTemp.getBgColor();
                                    // A null colour string throws NullPointerException here and
                                    // ends the run through the catch below.
                                    String[] cidsArr = cids.split(",");
                                    if (cidsArr != null && cidsArr.length > 0) {
                                        colorList = daoManger.getIdphotoColorByCloudIDs(Arrays.asList(cidsArr));  // 可用的颜色
                                    }
                                    // getPId is unboxed with intValue, so a spec whose PId is null
                                    // throws and the run fails.
                                    idphotoPrint = daoManger.getIdphotoPrintByCloudID(idphotoTemp.getPId().intValue()); // 排版信息
                                }

                                // keyId decides the shape of the entry's output. With no spec
                                // (keyId 0 or less) it gets the main photo and, for comType 1,
                                // colour variants at the cutout's own pixel size. With a spec it
                                // gets a copied main photo and, for comType 1 orders of type 9,
                                // print sheets at the spec's size.
                                if (idphotoOrderInfo.getKeyId() <= 0) {
                                    /******** 原始照 ********/
                                    if (idphotoOrderInfo.getCloudColorId() == 0) {
                                        boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        boolean isExist = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png"); // 存在则跳过
                                        if (isExit && !isExist) {
                                            FileUtils.copyFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png", savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    } else {
                                        // Orders other than comType 1 reach here with no preload,
                                        // so the cutout is decoded from orderCutPath now; a
                                        // comType 1 preload is reused as it is.
                                        if (cutBitmap == null) {
                                            boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (isExit) {
                                                cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            }
                                        }
                                        // The coloured photo keeps the cutout's pixel size because
                                        // the cutout's own width and height are passed.
                                        // Color.parseColor reads the colour's val and throws
                                        // IllegalArgumentException on a value it cannot parse,
                                        // which ends the run in onGenerateFail.
                                        if (cutBitmap != null && color != null) {
                                            Bitmap bitmap = ImageUtils.generateInchOneBitmap(cutBitmap
                                                    , cutBitmap.getWidth()
                                                    , cutBitmap.getHeight()
                                                    , Color.parseColor(color.getVal()));
                                            if (bitmap != null) {
                                                boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png"); // 存在则跳过
                                                if (!isExit) {
                                                    ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                            , bitmap);
                                                }
                                            }
                                        }
                                    }
                                    /******** end ********/

                                    /******** 彩色照 ********/
                                    if (idphotoOrder.getComType() == 1) {
                                        // Colour variants are made only for comType 1 orders. The
                                        // cutout from the preload or from the section above is
                                        // reused, and orderCutPath is read again only when both
                                        // left it null.
                                        if (cutBitmap == null) {
                                            boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (isExit) {
                                                cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            }
                                        }
                                        if (colorList != null && cutBitmap != null) {
                                            for (int i = 0, colorSize = colorList.size(); i < colorSize; i++) {
                                                // Every allowed colour except the chosen one gets a
                                                // file, since the chosen colour is already name.png.
                                                // Matching uses getId while the files are named by
                                                // getCloudId. With list ids {2, 5, 9} and colour 5
                                                // chosen, files for 2 and 9 are written; with no
                                                // chosen colour, all three are written.
                                                if (color == null || color.getId() != colorList.get(i).getId()) {
                                                    Bitmap bitmap = ImageUtils.generateInchOneBitmap(cutBitmap
                                                            , cutBitmap.getWidth()
                                                            , cutBitmap.getHeight()
                                                            , Color.parseColor(colorList.get(i).getVal()));
                                                    if (bitmap != null) {
                                                        // Variant files are named name-<colour cloudId>.png,
                                                        // e.g. abc-5.png for cloud id 5, and an existing
                                                        // file of that name is left untouched.
                                                        boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".png"); // 存在则跳过
                                                        if (!isExit) {
                                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".png"  // 生成
                                                                    , bitmap);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    /******** end ********/
                                } else {
                                    /******** 原始照 ********/
                                    if (idphotoOrder.getStype() == 2 && idphotoOrderInfo.getCloudColorId() == 0) {
                                        // With a spec, stype 2 with no chosen colour copies the
                                        // cutout as name.png; every other case copies
                                        // orderPhotoPath + name + ".png", a file that sits beside
                                        // the per-order folder rather than in it. Either copy runs
                                        // only when name.png is absent from the order folder and
                                        // its source exists.
                                        boolean isExist = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png"); // 存在则跳过
                                        if (!isExist && FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                            FileUtils.copyFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png", savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    } else if (!FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png")
                                            && FileUtils.isFileExist(PathConfig.orderPhotoPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                        // Every spec entry outside the stype 2 no-colour case
                                        // takes its main photo from that file, so no colour is
                                        // applied to the main photo in this branch.
                                        FileUtils.copyFile(PathConfig.orderPhotoPath + idphotoOrderInfo.getIdphotoName() + ".png", savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    }
                                    /******** end ********/

                                    /******** 排版冲印照 ********/
                                    if (idphotoOrder.getComType() == 1) {
                                        // This uses the same source rule as the preload:
                                        // orderCCutPath for a spec entry with no chosen colour
                                        // outside stype 2, and orderCutPath otherwise. It runs
                                        // only if the preload left cutBitmap null.
                                        if (cutBitmap == null) {
                                            if (idphotoOrderInfo.getCloudColorId() <= 0 && idphotoOrder.getStype() != 2) {
                                                if (FileUtils.isFileExist(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                                    cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                                }
                                            } else if (FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                                cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            }
                                        }
                                        Log.e("orderrun: ", idphotoOrder.getType().toString());
                                        // Print sheets need the cutout, the colour list, the spec,
                                        // its print layout and order type 9; other types produce
                                        // no sheets. getType is unboxed for the comparison, and a
                                        // null type has already thrown at the log call above.
                                        if (colorList != null && cutBitmap != null && idphotoTemp != null && idphotoPrint != null && idphotoOrder.getType() == 9) {
                                            for (int i = 0, colorSize = colorList.size(); i < colorSize; i++) {
                                                if (color == null || color.getId() != colorList.get(i).getId()) {
                                                    // Each sheet starts from the cutout composed with
                                                    // one allowed colour at the spec's pixel size,
                                                    // getPWidth by getPHeight; the chosen colour is
                                                    // skipped, as in the variants above.
                                                    Bitmap bitmap = ImageUtils.generateInchOneBitmap(cutBitmap
                                                            , idphotoTemp.getPWidth()
                                                            , idphotoTemp.getPHeight()
                                                            , Color.parseColor(colorList.get(i).getVal()));
                                                    if (bitmap != null) {
                                                        // The composed photo is then passed with the same
                                                        // size, the layout's getPNum, the value 2 and a
                                                        // caption asking the user to print it on photo paper
                                                        // themselves. A null result leaves that colour
                                                        // without a sheet.
                                                        bitmap = ImageUtils.generateInchsBitmap(bitmap
                                                                , idphotoTemp.getPWidth()
                                                                , idphotoTemp.getPHeight()
                                                                , idphotoPrint.getPNum()
                                                                , 2
                                                                , "请自行使用相纸进行冲印");
                                                        if (bitmap != null) {
                                                            // Sheets are saved as name-<colour cloudId>.jpeg, so
                                                            // they never share a name with the .png variants of
                                                            // no-spec entries that use the same photo name.
                                                            boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"); // 存在则跳过
                                                            if (!isExit) {
                                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"  // 生成
                                                                        , bitmap);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    /******** end ********/
                                }
                            }
                        }
                    }
                    // Success is reported once after all entries, even when some produced nothing
                    // because a source file was missing or a record was not found; only a thrown
                    // Exception leads to onGenerateFail instead.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateSuccess();
                    }
                } catch (Exception e) {
                    // The exception itself is dropped, so the listener learns only that the run
                    // failed, and files written before the throw stay on disk. The catch covers
                    // Exception only, so an Error such as OutOfMemoryError from decoding ends the
                    // thread with neither callback.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateFail();
                    }
                }
            }
        });
        // The Thread is not returned, so callers cannot join or cancel it; completion is visible
        // only through the listener.
        t.start();
    }

    /**
     * 生成证件照
     */

    public static void generateIdPhoto(final IdphotoOrder idphotoOrder, final Context context, final OnGenerateListener onGenerateListener) {
        // A null order returns without starting a thread or calling the listener, as in
        // generatePhoto. All sizes below come from the spec record, so a keyId with no spec, or no
        // spec 1 for keyId 0, makes any scaling step that is reached throw, and the run fails.
        if (idphotoOrder == null) {
            return;
        }
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DaoManager daoManger = DaoManager.getInstance(context);
                    // 获取路径
                    String savePath = PathConfig.orderPhotoPath + idphotoOrder.getNo() + "/";
                    // 检查路径是否存在，存在则删除重新生成
                    if (FileUtils.isFolderExist(savePath)) {
                        // The folder is orderPhotoPath plus the order number. generatePhoto,
                        // generatePrintIdPhoto and generateMattingIdPhoto with type 1 use the same
                        // folder, so they write into one folder when run for the same order.
                        FileIdphotoUtils.deleteFile(new File(savePath), true);
                    } else {
                        FileUtils.makeFolders(savePath); // 创建文件夹
                    }
                    List<IdphotoOrderInfo> idphotoOrderInfoList = idphotoOrder.getOrderInfos();
                    if (idphotoOrderInfoList != null && idphotoOrderInfoList.size() > 0) {
                        for (int index = 0, size = idphotoOrderInfoList.size(); index < size; index++) {
                            IdphotoOrderInfo idphotoOrderInfo = idphotoOrderInfoList.get(index);
                            if (!StringUtils.isEmpty(idphotoOrderInfo.getIdphotoName())) {
                                Bitmap cutBitmap = null;
                                Long cId = 1L;
                                if (idphotoOrderInfo.getKeyId() > 0) {
                                    cId = idphotoOrderInfo.getKeyId();
                                }
                                // The spec is looked up before the preload here because the
                                // preload already scales to its width; keyId 0 or less uses spec
                                // 1.
                                Idphoto idphotoTemp = daoManger.getIdphotoByCloudID(cId);
                                Log.e("orderrun: ", idphotoOrder.getComType().toString());
                                // Only comType 1 orders preload, and unlike generatePhoto the
                                // preload here also scales the cutout and may already write
                                // name.png.
                                if (idphotoOrder.getComType() == 1) {
                                    if (idphotoOrderInfo.getKeyId() > 0) {
                                        Log.e("run2: ", "4");
                                        // For a spec entry with no chosen colour, outside stype 2,
                                        // the orderCCutPath cutout is scaled and written at once
                                        // as name.png. Every other spec case leaves cutBitmap
                                        // null, so the sections below build from orderCutPath.
                                        if (idphotoOrderInfo.getCloudColorId() <= 0 && idphotoOrder.getStype() != 2) {
                                            Boolean isExit = FileUtils.isFileExist(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (isExit) {
                                                // decodeFile returns null for an unreadable file,
                                                // and getWidth on that null throws, ending the run
                                                // in onGenerateFail.
                                                Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                                Log.e("run2: ","6");
                                                float x = temp.getWidth();
                                                float y = temp.getHeight();
                                                Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                                // One factor scales both axes, so the aspect ratio
                                                // is kept: a 1200x1600 cutout with getPWidth 300
                                                // gives 0.25 and a 300x400 result. x is a float, so
                                                // the division is done in floating point even if
                                                // getPWidth is an integer.
                                                float f_scalex = idphotoTemp.getPWidth()/x;
                                                matrix.postScale(f_scalex,f_scalex);
                                                // The crop covers the whole source since x and y are
                                                // its full size, and filter true smooths the
                                                // resampled pixels; the name.png written next is
                                                // this scaled cutout with no colour applied.
                                                cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                        , cutBitmap);
                                            } else {
                                                cutBitmap = null;
                                            }
                                        } else {
                                            FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            cutBitmap = null;
                                        }
                                    } else {
                                        // Without a spec the scale factor still comes from spec
                                        // 1's width, the record the default id looked up above.
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                            Log.e("run2: ","7");
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            float f_scalex = idphotoTemp.getPWidth()/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                            // Without a spec or a chosen color, the scaled cutout
                                            // is name.png; with a color, the recolor step below
                                            // writes it.
                                            if (idphotoOrderInfo.getCloudColorId() == 0) {
                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                        , cutBitmap);
                                            }
                                        } else {
                                            cutBitmap = null;
                                        }
                                    }
                                }
                                // Only the chosen colour and the spec's colour list are looked up
                                // here; this method makes no print sheets.
                                IdphotoColor color = null;
                                List<IdphotoColor> colorList = null;
                                if (idphotoOrderInfo.getCloudColorId() > 0) {
                                    color = daoManger.getIdphotoColorByCloudID(idphotoOrderInfo.getCloudColorId()); // 当前选中颜色
                                }
                                // If no spec was found, colorList stays null and no colour
                                // variants are made, but any scaling step that is reached throws
                                // first on the missing record.
                                if (idphotoTemp != null) {
                                    String cids = idphotoTemp.getBgColor();
                                    String[] cidsArr = cids.split(",");
                                    if (cidsArr != null && cidsArr.length > 0) {
                                        colorList = daoManger.getIdphotoColorByCloudIDs(Arrays.asList(cidsArr));  // 可用的颜色
                                    }
                                }

                                /******** 原始照 ********/
                                Log.e("ordercolorrun: ", String.valueOf(idphotoOrderInfo.getCloudColorId()));
                                // cloudColorId 0 means no chosen colour and gives a main photo
                                // with no background colour applied; when the preload did not
                                // produce one, it is built here from orderCutPath.
                                if (idphotoOrderInfo.getCloudColorId() == 0) {
                                    Log.e("run: ","kong");
                                    if (cutBitmap == null) {
                                        Log.e("run2: ","konh");
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit){
                                            // The cutout is passed with the spec size, getPWidth
                                            // by getPHeight, and #00000000, which is fully
                                            // transparent in Android's ARGB notation.
                                            Bitmap temp = ImageUtils.generateInchOneBitmap(BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png")
                                                    ,idphotoTemp.getPWidth()
                                                    ,idphotoTemp.getPHeight()
                                                    ,Color.parseColor("#00000000"));
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            // The result is scaled to getPWidth wide. If it is
                                            // already that wide the factor is 1.0 and the size
                                            // stays; a 600-wide result with getPWidth 300 is
                                            // halved on both axes.
                                            float f_scalex = idphotoTemp.getPWidth()/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , cutBitmap);
                                        }
                                    }
                                    if (cutBitmap != null && color != null) {
                                        Log.e("runling: ","1");
                                        cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        Bitmap temp = ImageUtils.generateInchOneBitmap(cutBitmap
                                                ,idphotoTemp.getPWidth()
                                                ,idphotoTemp.getPHeight()
                                                ,Color.parseColor(color.getVal()));
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Log.e("run2: ","13");
                                        Log.e("run2: ", String.valueOf(y));
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        if (bitmap != null) {
                                            Log.e("run: ","2");
                                            Boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (!isExit) {
                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                        , bitmap);
                                            }
                                        }
                                    }
                                } else {
                                    // A nonzero cloudColorId means a chosen colour. This first
                                    // makes sure some cutout exists, then builds name.png on that
                                    // colour. A negative id finds no colour, since only positive
                                    // ids are looked up, so nothing is written for it here.
                                    if (cutBitmap == null) {
                                        Log.e("run: ","0");
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit){
                                            Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Log.e("run2: ","122");
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            float f_scalex = idphotoTemp.getPWidth()/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        }
                                    }
                                    // cutBitmap only gates this step: the raw orderCutPath file is
                                    // decoded again at the next line and used as the source, so
                                    // the scaled preload does not shape the output.
                                    if (cutBitmap != null && color != null) {
                                        Log.e("runling: ","1");
                                        cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        // The colour's val goes through parseColor and is composed
                                        // at the spec size, and the result is then scaled to
                                        // getPWidth wide as in the transparent case; a val that
                                        // parseColor cannot read throws and fails the run.
                                        Bitmap temp = ImageUtils.generateInchOneBitmap(cutBitmap
                                                ,idphotoTemp.getPWidth()
                                                ,idphotoTemp.getPHeight()
                                                ,Color.parseColor(color.getVal()));
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Log.e("run2: ", String.valueOf(y));
                                        Log.e("run2: ", String.valueOf(cutBitmap.getHeight()));
                                        Log.e("run2: ", "12");
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()/x;
                                        Log.e("run2: ", String.valueOf(f_scalex));
                                        matrix.postScale(f_scalex,f_scalex);
                                        Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        if (bitmap != null) {
                                            Log.e("run: ","2");
                                            // name.png is written only if absent, so a file
                                            // already written in this run under the same name, for
                                            // example by an earlier entry with that photo name, is
                                            // kept.
                                            Boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (!isExit) {
                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                        , bitmap);
                                            }
                                        }
                                    }
                                }
                                /******** end ********/

                                /******** 彩色照 ********/
                                Log.e("orderrun: ", idphotoOrder.getComType().toString());
                                // Colour variants are made only for comType 1. Making sure
                                // cutBitmap is set here only decides whether the loop runs, since
                                // the loop decodes its own source.
                                if (idphotoOrder.getComType() == 1) {
                                    if (cutBitmap == null) {
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Log.e("run2: ","8");
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            float f_scalex = idphotoTemp.getPWidth()/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        }
                                    }
                                    if (colorList != null && cutBitmap != null) {
                                        for (int i = 0, colorSize = colorList.size(); i < colorSize; i++) {
                                            if (color == null || color.getId() != colorList.get(i).getId()) {
                                                // Each variant decodes the raw orderCutPath cutout
                                                // afresh, composes it with that colour at the spec
                                                // size and scales it to getPWidth wide. A list of n
                                                // colours that includes the chosen one means n-1
                                                // decodes and n-1 files.
                                                Bitmap temp = ImageUtils.generateInchOneBitmap(BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png")
                                                        , idphotoTemp.getPWidth()
                                                        , idphotoTemp.getPHeight()
                                                        , Color.parseColor(colorList.get(i).getVal()));
                                                float x = temp.getWidth();
                                                float y = temp.getHeight();
                                                Log.e("run2: ","11");
                                                Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                                float f_scalex = idphotoTemp.getPWidth()/x;
                                                matrix.postScale(f_scalex,f_scalex);
                                                Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                                Log.e("run2: ","9");
                                                if (bitmap != null) {
                                                    // Variants are named name-<colour cloudId>.jpeg
                                                    // here, apart from the main name.png, and an
                                                    // existing file of that name is kept.
                                                    boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"); // 存在则跳过
                                                    if (!isExit) {
                                                        ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"  // 生成
                                                                , bitmap);
                                                        Log.e("run2: ","10");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                /******** end ********/
                            }
                        }
                    }
                    // As in generatePhoto, success follows the last entry whether or not each
                    // entry wrote files.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateSuccess();
                    }
                } catch (Exception e) {
                    // The exception is dropped; only the fact of failure reaches the listener.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateFail();
                    }
                }
            }
        });
        // The method returns right after start; results arrive only through the listener, on the
        // worker thread.
        t.start();
    }

    /**
     * Runs the same steps as generateIdPhoto, but the files go to orderOriginalPath plus the order
     * number and are built at twice the spec size. The colour step gets twice getPWidth by twice
     * getPHeight and the scaling targets twice getPWidth, so getPWidth 300 gives 600-wide files. A
     * null order returns with no thread and no callback.
     */
    public static void generateOriIdPhoto(final IdphotoOrder idphotoOrder, final Context context, final OnGenerateListener onGenerateListener) {
        if (idphotoOrder == null) {
            return;
        }
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DaoManager daoManger = DaoManager.getInstance(context);
                    // 获取路径
                    String savePath = PathConfig.orderOriginalPath + idphotoOrder.getNo() + "/";
                    // 检查路径是否存在，存在则删除重新生成
                    if (FileUtils.isFolderExist(savePath)) {
                        // This folder is orderOriginalPath plus the order number, which
                        // generatePrintOriIdPhoto, and generateMattingIdPhoto for types other than
                        // 1, also write into.
                        FileIdphotoUtils.deleteFile(new File(savePath), true);
                    } else {
                        FileUtils.makeFolders(savePath); // 创建文件夹
                    }
                    List<IdphotoOrderInfo> idphotoOrderInfoList = idphotoOrder.getOrderInfos();
                    if (idphotoOrderInfoList != null && idphotoOrderInfoList.size() > 0) {
                        for (int index = 0, size = idphotoOrderInfoList.size(); index < size; index++) {
                            IdphotoOrderInfo idphotoOrderInfo = idphotoOrderInfoList.get(index);
                            if (!StringUtils.isEmpty(idphotoOrderInfo.getIdphotoName())) {
                                Bitmap cutBitmap = null;
                                Long cId = 1L;
                                if (idphotoOrderInfo.getKeyId() > 0) {
                                    cId = idphotoOrderInfo.getKeyId();
                                }
                                Idphoto idphotoTemp = daoManger.getIdphotoByCloudID(cId);
                                Log.e("orderrun: ", idphotoOrder.getComType().toString());
                                // The comType 1 preload works as in generateIdPhoto, with twice
                                // the spec width as the scaling target.
                                if (idphotoOrder.getComType() == 1) {
                                    if (idphotoOrderInfo.getKeyId() > 0) {
                                        Log.e("run2: ", "4");
                                        if (idphotoOrderInfo.getCloudColorId() <= 0 && idphotoOrder.getStype() != 2) {
                                            Boolean isExit = FileUtils.isFileExist(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (isExit) {
                                                Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                                Log.e("run2: ","6");
                                                float x = temp.getWidth();
                                                float y = temp.getHeight();
                                                Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                                // With getPWidth 300 and a 1500-wide cutout the
                                                // factor is 600/1500 = 0.4, so a 1500x2000 cutout
                                                // becomes 600x800.
                                                float f_scalex = idphotoTemp.getPWidth()*2/x;
                                                matrix.postScale(f_scalex,f_scalex);
                                                cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                        , cutBitmap);
                                            } else {
                                                cutBitmap = null;
                                            }
                                        } else {
                                            FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            cutBitmap = null;
                                        }
                                    } else {
                                        // Without a spec the doubled width comes from spec 1,
                                        // found by the default id.
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                            Log.e("run2: ","7");
                                            // x and y are the decoded size, the crop passed to
                                            // createBitmap.
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            float f_scalex = idphotoTemp.getPWidth()*2/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                            if (idphotoOrderInfo.getCloudColorId() == 0) {
                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                        , cutBitmap);
                                            }
                                        } else {
                                            cutBitmap = null;
                                        }
                                    }
                                }
                                // Only the chosen colour and the spec's colour list are needed; no
                                // print layout is read.
                                IdphotoColor color = null;
                                List<IdphotoColor> colorList = null;
                                if (idphotoOrderInfo.getCloudColorId() > 0) {
                                    color = daoManger.getIdphotoColorByCloudID(idphotoOrderInfo.getCloudColorId()); // 当前选中颜色
                                }
                                if (idphotoTemp != null) {
                                    String cids = idphotoTemp.getBgColor();
                                    String[] cidsArr = cids.split(",");
                                    if (cidsArr != null && cidsArr.length > 0) {
                                        colorList = daoManger.getIdphotoColorByCloudIDs(Arrays.asList(cidsArr));  // 可用的颜色
                                    }
                                }

                                /******** 原始照 ********/
                                Log.e("ordercolorrun: ", String.valueOf(idphotoOrderInfo.getCloudColorId()));
                                // cloudColorId 0 gives the main photo with no background colour,
                                // built at double size when the preload did not already write it.
                                if (idphotoOrderInfo.getCloudColorId() == 0) {
                                    Log.e("run: ","kong");
                                    if (cutBitmap == null) {
                                        Log.e("run2: ","konh");
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit){
                                            // The transparent colour #00000000 is passed with the
                                            // doubled spec size, and the result is then scaled to
                                            // twice getPWidth wide.
                                            Bitmap temp = ImageUtils.generateInchOneBitmap(BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png")
                                                    ,idphotoTemp.getPWidth()*2
                                                    ,idphotoTemp.getPHeight()*2
                                                    ,Color.parseColor("#00000000"));
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            float f_scalex = idphotoTemp.getPWidth()*2/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , cutBitmap);
                                        }
                                    }
                                    if (cutBitmap != null && color != null) {
                                        Log.e("runling: ","1");
                                        cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        Bitmap temp = ImageUtils.generateInchOneBitmap(cutBitmap
                                                ,idphotoTemp.getPWidth()*2
                                                ,idphotoTemp.getPHeight()*2
                                                ,Color.parseColor(color.getVal()));
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Log.e("run2: ","13");
                                        Log.e("run2: ", String.valueOf(y));
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()*2/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        if (bitmap != null) {
                                            Log.e("run: ","2");
                                            Boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (!isExit) {
                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                        , bitmap);
                                            }
                                        }
                                    }
                                } else {
                                    // A nonzero cloudColorId first makes sure some cutout exists
                                    // at double width, then builds name.png on the chosen colour;
                                    // a negative id finds no colour and writes nothing.
                                    if (cutBitmap == null) {
                                        Log.e("run: ","0");
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit){
                                            Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Log.e("run2: ","122");
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            float f_scalex = idphotoTemp.getPWidth()*2/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        }
                                    }
                                    if (cutBitmap != null && color != null) {
                                        Log.e("runling: ","1");
                                        // As in generateIdPhoto, the raw orderCutPath file is
                                        // decoded again here, so only the presence of cutBitmap
                                        // matters, not its scale.
                                        cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        Bitmap temp = ImageUtils.generateInchOneBitmap(cutBitmap
                                                ,idphotoTemp.getPWidth()*2
                                                ,idphotoTemp.getPHeight()*2
                                                ,Color.parseColor(color.getVal()));
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Log.e("run2: ", String.valueOf(y));
                                        Log.e("run2: ", String.valueOf(cutBitmap.getHeight()));
                                        Log.e("run2: ", "12");
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        // For a composed result already twice getPWidth wide the
                                        // factor is 1.0; a 1200-wide result with getPWidth 300
                                        // gives 0.5.
                                        float f_scalex = idphotoTemp.getPWidth()*2/x;
                                        Log.e("run2: ", String.valueOf(f_scalex));

                                        matrix.postScale(f_scalex,f_scalex);
                                        Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        if (bitmap != null) {
                                            Log.e("run: ","2");
                                            Boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (!isExit) {
                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                        , bitmap);
                                            }
                                        }
                                    }
                                }
                                /******** end ********/

                                /******** 彩色照 ********/
                                Log.e("orderrun: ", idphotoOrder.getComType().toString());
                                if (idphotoOrder.getComType() == 1) {
                                    // cutBitmap here only gates the loop. Each variant below is
                                    // decoded and sized afresh at double width, so the width this
                                    // load scales to does not reach any file.
                                    if (cutBitmap == null) {
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Log.e("run2: ","8");
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            float f_scalex = idphotoTemp.getPWidth()/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        }
                                    }
                                    if (colorList != null && cutBitmap != null) {
                                        for (int i = 0, colorSize = colorList.size(); i < colorSize; i++) {
                                            if (color == null || color.getId() != colorList.get(i).getId()) {
                                                // Each other allowed colour decodes the raw cutout
                                                // again and composes it at twice getPWidth by twice
                                                // getPHeight before scaling, so these files are
                                                // twice as wide as generateIdPhoto's variants for
                                                // the same spec.
                                                Bitmap temp = ImageUtils.generateInchOneBitmap(BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png")
                                                        , idphotoTemp.getPWidth()*2
                                                        , idphotoTemp.getPHeight()*2
                                                        , Color.parseColor(colorList.get(i).getVal()));
                                                float x = temp.getWidth();
                                                float y = temp.getHeight();
                                                Log.e("run2: ","11");
                                                Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                                float f_scalex = idphotoTemp.getPWidth()*2/x;
                                                matrix.postScale(f_scalex,f_scalex);
                                                Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                                Log.e("run2: ","9");
                                                if (bitmap != null) {
                                                    // Variants are named name-<colour cloudId>.jpeg and
                                                    // are skipped if already present.
                                                    boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"); // 存在则跳过
                                                    if (!isExit) {
                                                        ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"  // 生成
                                                                , bitmap);
                                                        Log.e("run2: ","10");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                /******** end ********/
                            }
                        }
                    }
                    // Success is reported after the last entry, even if some entries wrote
                    // nothing.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateSuccess();
                    }
                } catch (Exception e) {
                    // Any Exception ends the whole order with onGenerateFail; earlier files remain
                    // in the folder.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateFail();
                    }
                }
            }
        });
        // The caller does not wait; the listener is the only completion signal.
        t.start();
    }

    /**
     * Builds an order's files at the cutout's own pixel size with no spec scaling. type 1 writes
     * into orderPhotoPath plus the order number, and every other type into orderOriginalPath plus
     * it. It runs generatePhoto's no-spec steps for each entry whatever its keyId, which here only
     * picks the spec for the colour list and, through the preload rule, the cutout source. It
     * makes no print sheets. A null order returns with no thread and no callback.
     */
    public static void generateMattingIdPhoto(final IdphotoOrder idphotoOrder, final int type, final Context context, final OnGenerateListener onGenerateListener) {
        if (idphotoOrder == null) {
            return;
        }
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DaoManager daoManger = DaoManager.getInstance(context);
                    // 获取路径
                    String savePath = type == 1 ? PathConfig.orderPhotoPath + idphotoOrder.getNo() + "/" : PathConfig.orderOriginalPath + idphotoOrder.getNo() + "/";
                    // 检查路径是否存在，存在则删除重新生成
                    if (FileUtils.isFolderExist(savePath)) {
                        // For example, order number A1 with type 1 writes under orderPhotoPath +
                        // "A1/", and with type 2 under orderOriginalPath + "A1/"; an existing
                        // folder goes to deleteFile and a missing one is created.
                        FileIdphotoUtils.deleteFile(new File(savePath), true);
                    } else {
                        FileUtils.makeFolders(savePath); // 创建文件夹
                    }
                    List<IdphotoOrderInfo> idphotoOrderInfoList = idphotoOrder.getOrderInfos();
                    if (idphotoOrderInfoList != null && idphotoOrderInfoList.size() > 0) {
                        for (int index = 0, size = idphotoOrderInfoList.size(); index < size; index++) {
                            IdphotoOrderInfo idphotoOrderInfo = idphotoOrderInfoList.get(index);
                            if (!StringUtils.isEmpty(idphotoOrderInfo.getIdphotoName())) {
                                // cutBitmap starts null and only comType 1 preloads it.
                                Bitmap cutBitmap = null;
                                Log.e("orderrun: ", idphotoOrder.getComType().toString());
                                if (idphotoOrder.getComType() == 1) {
                                    if (idphotoOrderInfo.getKeyId() > 0) {
                                        // A spec entry with no chosen colour, outside stype 2,
                                        // preloads from orderCCutPath, and every other comType 1
                                        // case from orderCutPath. The preloaded cutout is what the
                                        // colour variants below are built from.
                                        if (idphotoOrderInfo.getCloudColorId() <= 0 && idphotoOrder.getStype() != 2) {
                                            Boolean isExit = FileUtils.isFileExist(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (isExit) {
                                                cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            } else {
                                                cutBitmap = null;
                                            }
                                        } else {
                                            Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            if (isExit) {
                                                cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            } else {
                                                cutBitmap = null;
                                            }
                                        }
                                    } else {
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        } else {
                                            cutBitmap = null;
                                        }
                                    }
                                }
                                IdphotoColor color = null;
                                List<IdphotoColor> colorList = null;
                                if (idphotoOrderInfo.getCloudColorId() > 0) {
                                    color = daoManger.getIdphotoColorByCloudID(idphotoOrderInfo.getCloudColorId()); // 当前选中颜色
                                }
                                Long cId = 1L;
                                if (idphotoOrderInfo.getKeyId() > 0) {
                                    cId = idphotoOrderInfo.getKeyId();
                                }
                                // The spec, found by keyId or the default 1, is needed here only
                                // for its colour list; sizes come from the cutout itself, so a
                                // missing spec just means no colour variants.
                                Idphoto idphotoTemp = daoManger.getIdphotoByCloudID(cId);
                                if (idphotoTemp != null) {
                                    String cids = idphotoTemp.getBgColor();
                                    String[] cidsArr = cids.split(",");
                                    if (cidsArr != null && cidsArr.length > 0) {
                                        colorList = daoManger.getIdphotoColorByCloudIDs(Arrays.asList(cidsArr));  // 可用的颜色
                                    }
                                }

                                /******** 原始照 ********/
                                if (idphotoOrderInfo.getCloudColorId() == 0) {
                                    // With no chosen colour, orderCutPath's PNG is copied to
                                    // name.png, even when the preload read orderCCutPath. The copy
                                    // is skipped if the source is missing or name.png exists.
                                    boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    boolean isExist = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png"); // 存在则跳过
                                    if (isExit && !isExist) {
                                        FileUtils.copyFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png", savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    }
                                } else {
                                    // Without a preload (comType other than 1), the cutout is
                                    // decoded from orderCutPath here for the chosen-colour main
                                    // file.
                                    if (cutBitmap == null) {
                                        boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    }
                                    // The chosen colour is applied at the cutout's own width and
                                    // height, so the main file keeps the cutout's pixel size; a
                                    // negative cloudColorId has no colour and writes nothing.
                                    if (cutBitmap != null && color != null) {
                                        Bitmap bitmap = ImageUtils.generateInchOneBitmap(cutBitmap
                                                , cutBitmap.getWidth()
                                                , cutBitmap.getHeight()
                                                , Color.parseColor(color.getVal()));
                                        if (bitmap != null) {
                                            boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png"); // 存在则跳过
                                            if (!isExit) {
                                                ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                        , bitmap);
                                            }
                                        }
                                    }
                                }
                                /******** end ********/

                                /******** 彩色照 ********/
                                if (idphotoOrder.getComType() == 1) {
                                    // Variants are made only for comType 1. The cutout from the
                                    // preload or the step above is reused, and it is read again
                                    // only when both left it null.
                                    if (cutBitmap == null) {
                                        boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    }
                                    if (colorList != null && cutBitmap != null) {
                                        for (int i = 0, colorSize = colorList.size(); i < colorSize; i++) {
                                            // Unlike generateIdPhoto, the loop composes from the
                                            // loaded cutBitmap itself rather than decoding again.
                                            // An orderCCutPath preload is therefore what these
                                            // files show, each at that cutout's size.
                                            if (color == null || color.getId() != colorList.get(i).getId()) {
                                                Bitmap bitmap = ImageUtils.generateInchOneBitmap(cutBitmap
                                                        , cutBitmap.getWidth()
                                                        , cutBitmap.getHeight()
                                                        , Color.parseColor(colorList.get(i).getVal()));
                                                if (bitmap != null) {
                                                    // Variants are named name-<colour cloudId>.jpeg, and
                                                    // an existing file is kept.
                                                    boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"); // 存在则跳过
                                                    if (!isExit) {
                                                        ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"  // 生成
                                                                , bitmap);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                /******** end ********/
                            }
                        }
                    }
                    // Success is reported after every entry has been tried, regardless of how many
                    // files were written.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateSuccess();
                    }
                } catch (Exception e) {
                    // Any Exception turns into onGenerateFail, and the files already written
                    // remain.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateFail();
                    }
                }
            }
        });
        // The worker starts and the method returns at once.
        t.start();
    }

    /**
     * 生成冲印证件照，只处理订单中的第一张照片
     */

    public static void generatePrintIdPhoto(final IdphotoOrder idphotoOrder, final Context context, final OnGenerateListener onGenerateListener) {
        // A null order returns with no thread and no callback. Apart from handling one entry, the
        // steps match generateIdPhoto, at the spec width and into orderPhotoPath plus the order
        // number.
        if (idphotoOrder == null) {
            return;
        }
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DaoManager daoManger = DaoManager.getInstance(context);
                    // 获取路径
                    String savePath = PathConfig.orderPhotoPath + idphotoOrder.getNo() + "/";
                    // 检查路径是否存在，存在则删除重新生成
                    if (FileUtils.isFolderExist(savePath)) {
                        FileIdphotoUtils.deleteFile(new File(savePath), true);
                    } else {
                        FileUtils.makeFolders(savePath); // 创建文件夹
                    }
                    // Only the first entry is used and the rest are ignored. An empty or null list
                    // writes nothing and still reports success, and a null first entry throws on
                    // getIdphotoName and reports failure.
                    List<IdphotoOrderInfo> idphotoOrderInfoList = idphotoOrder.getOrderInfos();
                    if (idphotoOrderInfoList != null && idphotoOrderInfoList.size() > 0) {
                        IdphotoOrderInfo idphotoOrderInfo = idphotoOrderInfoList.get(0);
                        // If that entry's photo name is empty nothing is generated, yet
                        // onGenerateSuccess is still called.
                        if (!StringUtils.isEmpty(idphotoOrderInfo.getIdphotoName())) {
                            Bitmap cutBitmap = null;
                            Long cId = 1L;
                            if (idphotoOrderInfo.getKeyId() > 0) {
                                cId = idphotoOrderInfo.getKeyId();
                            }
                            // The spec is needed before the preload, which scales to its width;
                            // keyId 0 or less uses spec 1.
                            Idphoto idphotoTemp = daoManger.getIdphotoByCloudID(cId);
                            Log.e("orderrun: ", idphotoOrder.getComType().toString());
                            if (idphotoOrder.getComType() == 1) {
                                if (idphotoOrderInfo.getKeyId() > 0) {
                                    Log.e("run2: ", "4");
                                    // As in generateIdPhoto, a spec entry with no chosen colour
                                    // outside stype 2 takes orderCCutPath, scales it and writes
                                    // name.png at once; other spec cases leave cutBitmap null.
                                    if (idphotoOrderInfo.getCloudColorId() <= 0 && idphotoOrder.getStype() != 2) {
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                            Log.e("run2: ","6");
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            // For example, an 800x1000 cutout with getPWidth 400
                                            // scales by 0.5 to 400x500.
                                            float f_scalex = idphotoTemp.getPWidth()/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , cutBitmap);
                                        } else {
                                            cutBitmap = null;
                                        }
                                    } else {
                                        FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        cutBitmap = null;
                                    }
                                } else {
                                    // Without a spec the cutout is scaled by spec 1's width, and
                                    // name.png is written now only when no colour is chosen.
                                    Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    if (isExit) {
                                        Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        Log.e("run2: ","7");
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        if (idphotoOrderInfo.getCloudColorId() == 0) {
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , cutBitmap);
                                        }
                                    } else {
                                        cutBitmap = null;
                                    }
                                }
                            }
                            IdphotoColor color = null;
                            List<IdphotoColor> colorList = null;
                            if (idphotoOrderInfo.getCloudColorId() > 0) {
                                color = daoManger.getIdphotoColorByCloudID(idphotoOrderInfo.getCloudColorId()); // 当前选中颜色
                            }
                            if (idphotoTemp != null) {
                                String cids = idphotoTemp.getBgColor();
                                String[] cidsArr = cids.split(",");
                                if (cidsArr != null && cidsArr.length > 0) {
                                    colorList = daoManger.getIdphotoColorByCloudIDs(Arrays.asList(cidsArr));  // 可用的颜色
                                }
                            }

                            /******** 原始照 ********/
                            Log.e("ordercolorrun: ", String.valueOf(idphotoOrderInfo.getCloudColorId()));
                            // cloudColorId 0 gives a main photo with no background colour. When
                            // the preload did not produce one, it is built from orderCutPath with
                            // #00000000 at the spec size.
                            if (idphotoOrderInfo.getCloudColorId() == 0) {
                                Log.e("run: ","kong");
                                if (cutBitmap == null) {
                                    Log.e("run2: ","konh");
                                    Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    if (isExit){
                                        // The transparent result is then scaled to getPWidth wide,
                                        // so its height follows the aspect ratio that
                                        // generateInchOneBitmap returned.
                                        Bitmap temp = ImageUtils.generateInchOneBitmap(BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png")
                                                ,idphotoTemp.getPWidth()
                                                ,idphotoTemp.getPHeight()
                                                ,Color.parseColor("#00000000"));
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                , cutBitmap);
                                    }
                                }
                                if (cutBitmap != null && color != null) {
                                    Log.e("runling: ","1");
                                    cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                    Bitmap temp = ImageUtils.generateInchOneBitmap(cutBitmap
                                            ,idphotoTemp.getPWidth()
                                            ,idphotoTemp.getPHeight()
                                            ,Color.parseColor(color.getVal()));
                                    float x = temp.getWidth();
                                    float y = temp.getHeight();
                                    Log.e("run2: ","13");
                                    Log.e("run2: ", String.valueOf(y));
                                    Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                    float f_scalex = idphotoTemp.getPWidth()/x;
                                    matrix.postScale(f_scalex,f_scalex);
                                    Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                    if (bitmap != null) {
                                        Log.e("run: ","2");
                                        Boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (!isExit) {
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , bitmap);
                                        }
                                    }
                                }
                            } else {
                                // A nonzero cloudColorId makes sure a cutout exists, then builds
                                // name.png on the chosen colour; negative ids have no colour and
                                // stop here.
                                if (cutBitmap == null) {
                                    Log.e("run: ","0");
                                    Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    if (isExit){
                                        Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Log.e("run2: ","122");
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                    }
                                }
                                if (cutBitmap != null && color != null) {
                                    Log.e("runling: ","1");
                                    // The raw orderCutPath file is decoded again and used as the
                                    // source, so the earlier cutBitmap only decides whether this
                                    // runs.
                                    cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                    Bitmap temp = ImageUtils.generateInchOneBitmap(cutBitmap
                                            ,idphotoTemp.getPWidth()
                                            ,idphotoTemp.getPHeight()
                                            ,Color.parseColor(color.getVal()));
                                    float x = temp.getWidth();
                                    float y = temp.getHeight();
                                    Log.e("run2: ", String.valueOf(y));
                                    Log.e("run2: ", String.valueOf(cutBitmap.getHeight()));
                                    Log.e("run2: ", "12");
                                    Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                    float f_scalex = idphotoTemp.getPWidth()/x;
                                    Log.e("run2: ", String.valueOf(f_scalex));
                                    matrix.postScale(f_scalex,f_scalex);
                                    Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                    if (bitmap != null) {
                                        Log.e("run: ","2");
                                        Boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (!isExit) {
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , bitmap);
                                        }
                                    }
                                }
                            }
                            /******** end ********/

                            /******** 彩色照 ********/
                            Log.e("orderrun: ", idphotoOrder.getComType().toString());
                            // Variants are made for comType 1 only. cutBitmap just gates the loop,
                            // which decodes its own source for each colour.
                            if (idphotoOrder.getComType() == 1) {
                                if (cutBitmap == null) {
                                    Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    if (isExit) {
                                        Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Log.e("run2: ","8");
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                    }
                                }
                                // Every allowed colour but the chosen one, compared by getId, gets
                                // its own name-<colour cloudId>.jpeg.
                                if (colorList != null && cutBitmap != null) {
                                    for (int i = 0, size = colorList.size(); i < size; i++) {
                                        if (color == null || color.getId() != colorList.get(i).getId()) {
                                            Bitmap bitmap = ImageUtils.generateInchOneBitmap(BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png")
                                                    , idphotoTemp.getPWidth()
                                                    , idphotoTemp.getPHeight()
                                                    , Color.parseColor(colorList.get(i).getVal()));
                                            // The size is read from the composed bitmap itself, so
                                            // a null from generateInchOneBitmap throws here and
                                            // fails the run.
                                            float x = bitmap.getWidth();
                                            float y = bitmap.getHeight();
                                            Log.e("run2: ","11");
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            float f_scalex = idphotoTemp.getPWidth()/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            // bitmap is replaced by its copy scaled to getPWidth
                                            // wide before the write; with a 600-wide composed
                                            // bitmap and getPWidth 300, the saved file is 300
                                            // wide.
                                            bitmap = Bitmap.createBitmap(bitmap,0,0,(int)x,(int)y,matrix,true);
                                            Log.e("run2: ","9");
                                            if (bitmap != null) {
                                                // An existing file of the same name is kept rather
                                                // than overwritten.
                                                boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"); // 存在则跳过
                                                if (!isExit) {
                                                    ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"  // 生成
                                                            , bitmap);
                                                    Log.e("run2: ","10");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            /******** end ********/
                        }
                    }
                    // Success is reported after the single entry, or at once when there was no
                    // usable entry.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateSuccess();
                    }
                } catch (Exception e) {
                    // The exception is dropped; the listener sees only the failure.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateFail();
                    }
                }
            }
        });
        // The method returns right after starting the worker.
        t.start();
    }

    /**
     * 生成冲印原图证件照，只处理订单中的第一张照片
     */

    public static void generatePrintOriIdPhoto(final IdphotoOrder idphotoOrder, final Context context, final OnGenerateListener onGenerateListener) {
        // A null order returns with no thread and no callback. The steps match generateOriIdPhoto
        // for the first entry only: files go to orderOriginalPath plus the order number at twice
        // the spec width.
        if (idphotoOrder == null) {
            return;
        }
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DaoManager daoManger = DaoManager.getInstance(context);
                    // 获取路径
                    String savePath = PathConfig.orderOriginalPath + idphotoOrder.getNo() + "/";
                    // 检查路径是否存在，存在则删除重新生成
                    if (FileUtils.isFolderExist(savePath)) {
                        // This method shares its folder with generateOriIdPhoto and with
                        // generateMattingIdPhoto for types other than 1.
                        FileIdphotoUtils.deleteFile(new File(savePath), true);
                    } else {
                        FileUtils.makeFolders(savePath); // 创建文件夹
                    }
                    // Only the first entry is used; an empty or null list writes nothing yet
                    // reports success.
                    List<IdphotoOrderInfo> idphotoOrderInfoList = idphotoOrder.getOrderInfos();
                    if (idphotoOrderInfoList != null && idphotoOrderInfoList.size() > 0) {
                        IdphotoOrderInfo idphotoOrderInfo = idphotoOrderInfoList.get(0);
                        if (!StringUtils.isEmpty(idphotoOrderInfo.getIdphotoName())) {
                            Bitmap cutBitmap = null;
                            Long cId = 1L;
                            if (idphotoOrderInfo.getKeyId() > 0) {
                                cId = idphotoOrderInfo.getKeyId();
                            }
                            Idphoto idphotoTemp = daoManger.getIdphotoByCloudID(cId);
                            Log.e("orderrun: ", idphotoOrder.getComType().toString());
                            // The comType 1 preload works at twice the spec width.
                            if (idphotoOrder.getComType() == 1) {
                                if (idphotoOrderInfo.getKeyId() > 0) {
                                    Log.e("run2: ", "4");
                                    if (idphotoOrderInfo.getCloudColorId() <= 0 && idphotoOrder.getStype() != 2) {
                                        Boolean isExit = FileUtils.isFileExist(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (isExit) {
                                            Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                            Log.e("run2: ","6");
                                            float x = temp.getWidth();
                                            float y = temp.getHeight();
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            // With getPWidth 250 and a 1000-wide cutout, the
                                            // factor is 500/1000 = 0.5, so a 1000x1400 cutout
                                            // becomes 500x700.
                                            float f_scalex = idphotoTemp.getPWidth()*2/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , cutBitmap);
                                        } else {
                                            cutBitmap = null;
                                        }
                                    } else {
                                        FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        cutBitmap = null;
                                    }
                                } else {
                                    // Without a spec the doubled width comes from spec 1.
                                    Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    if (isExit) {
                                        Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        Log.e("run2: ","7");
                                        // x and y are the decoded size, the crop passed to
                                        // createBitmap.
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()*2/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        if (idphotoOrderInfo.getCloudColorId() == 0) {
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , cutBitmap);
                                        }
                                    } else {
                                        cutBitmap = null;
                                    }
                                }
                            }
                            IdphotoColor color = null;
                            List<IdphotoColor> colorList = null;
                            if (idphotoOrderInfo.getCloudColorId() > 0) {
                                color = daoManger.getIdphotoColorByCloudID(idphotoOrderInfo.getCloudColorId()); // 当前选中颜色
                            }
                            if (idphotoTemp != null) {
                                String cids = idphotoTemp.getBgColor();
                                String[] cidsArr = cids.split(",");
                                if (cidsArr != null && cidsArr.length > 0) {
                                    colorList = daoManger.getIdphotoColorByCloudIDs(Arrays.asList(cidsArr));  // 可用的颜色
                                }
                            }

                            /******** 原始照 ********/
                            Log.e("ordercolorrun: ", String.valueOf(idphotoOrderInfo.getCloudColorId()));
                            // cloudColorId 0 builds the uncoloured main photo at double size when
                            // the preload did not write it.
                            if (idphotoOrderInfo.getCloudColorId() == 0) {
                                Log.e("run: ","kong");
                                if (cutBitmap == null) {
                                    Log.e("run2: ","konh");
                                    Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    if (isExit){
                                        // #00000000 is passed with twice getPWidth by twice
                                        // getPHeight before the result is scaled to twice
                                        // getPWidth wide.
                                        Bitmap temp = ImageUtils.generateInchOneBitmap(BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png")
                                                ,idphotoTemp.getPWidth()*2
                                                ,idphotoTemp.getPHeight()*2
                                                ,Color.parseColor("#00000000"));
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()*2/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                        ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                , cutBitmap);
                                    }
                                }
                                if (cutBitmap != null && color != null) {
                                    Log.e("runling: ","1");
                                    cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                    Bitmap temp = ImageUtils.generateInchOneBitmap(cutBitmap
                                            ,idphotoTemp.getPWidth()*2
                                            ,idphotoTemp.getPHeight()*2
                                            ,Color.parseColor(color.getVal()));
                                    float x = temp.getWidth();
                                    float y = temp.getHeight();
                                    Log.e("run2: ","13");
                                    Log.e("run2: ", String.valueOf(y));
                                    Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                    float f_scalex = idphotoTemp.getPWidth()*2/x;
                                    matrix.postScale(f_scalex,f_scalex);
                                    Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                    if (bitmap != null) {
                                        Log.e("run: ","2");
                                        Boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (!isExit) {
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , bitmap);
                                        }
                                    }
                                }
                            } else {
                                // A nonzero cloudColorId first makes sure a cutout exists, then
                                // builds name.png on the chosen colour at double size; a negative
                                // id finds no colour.
                                if (cutBitmap == null) {
                                    Log.e("run: ","0");
                                    Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    if (isExit){
                                        Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Log.e("run2: ","122");
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()*2/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                    }
                                }
                                if (cutBitmap != null && color != null) {
                                    Log.e("runling: ","1");
                                    // The raw orderCutPath cutout is decoded again; the earlier
                                    // cutBitmap only gates this step.
                                    cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                    Bitmap temp = ImageUtils.generateInchOneBitmap(cutBitmap
                                            ,idphotoTemp.getPWidth()*2
                                            ,idphotoTemp.getPHeight()*2
                                            ,Color.parseColor(color.getVal()));
                                    float x = temp.getWidth();
                                    float y = temp.getHeight();
                                    Log.e("run2: ", String.valueOf(y));
                                    Log.e("run2: ", String.valueOf(cutBitmap.getHeight()));
                                    Log.e("run2: ", "12");
                                    Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                    float f_scalex = idphotoTemp.getPWidth()*2/x;
                                    Log.e("run2: ", String.valueOf(f_scalex));

                                    matrix.postScale(f_scalex,f_scalex);
                                    Bitmap bitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                    if (bitmap != null) {
                                        Log.e("run: ","2");
                                        Boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        if (!isExit) {
                                            ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + ".png"  // 生成
                                                    , bitmap);
                                        }
                                    }
                                }
                            }
                            /******** end ********/

                            /******** 彩色照 ********/
                            Log.e("orderrun: ", idphotoOrder.getComType().toString());
                            // Variants are made for comType 1 only. This load at the single spec
                            // width only gates the loop, whose files are sized afresh at double
                            // width.
                            if (idphotoOrder.getComType() == 1) {
                                if (cutBitmap == null) {
                                    Boolean isExit = FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    if (isExit) {
                                        Bitmap temp = BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png");
                                        float x = temp.getWidth();
                                        float y = temp.getHeight();
                                        Log.e("run2: ","8");
                                        Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                        float f_scalex = idphotoTemp.getPWidth()/x;
                                        matrix.postScale(f_scalex,f_scalex);
                                        cutBitmap = Bitmap.createBitmap(temp,0,0,(int)x,(int)y,matrix,true);
                                    }
                                }
                                if (colorList != null && cutBitmap != null) {
                                    for (int i = 0, size = colorList.size(); i < size; i++) {
                                        if (color == null || color.getId() != colorList.get(i).getId()) {
                                            // Each other allowed colour is composed at twice
                                            // getPWidth by twice getPHeight from a fresh decode of
                                            // the raw cutout.
                                            Bitmap bitmap = ImageUtils.generateInchOneBitmap(BitmapFactory.decodeFile(PathConfig.orderCutPath+idphotoOrderInfo.getIdphotoName()+".png")
                                                    , idphotoTemp.getPWidth()*2
                                                    , idphotoTemp.getPHeight()*2
                                                    , Color.parseColor(colorList.get(i).getVal()));
                                            float x = bitmap.getWidth();
                                            float y = bitmap.getHeight();
                                            Log.e("run2: ","11");
                                            Matrix matrix = new Matrix();    //新建矩阵，用于图像的基本变换
                                            float f_scalex = idphotoTemp.getPWidth()*2/x;
                                            matrix.postScale(f_scalex,f_scalex);
                                            // The composed bitmap is replaced by its copy scaled
                                            // to twice getPWidth wide; getPWidth 300 gives
                                            // 600-wide .jpeg files.
                                            bitmap = Bitmap.createBitmap(bitmap,0,0,(int)x,(int)y,matrix,true);
                                            Log.e("run2: ","9");
                                            if (bitmap != null) {
                                                // Each variant is named name-<colour cloudId>.jpeg
                                                // and skipped if already present.
                                                boolean isExit = FileUtils.isFileExist(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"); // 存在则跳过
                                                if (!isExit) {
                                                    ImageUtils.writeFile(savePath + idphotoOrderInfo.getIdphotoName() + "-" + colorList.get(i).getCloudId() + ".jpeg"  // 生成
                                                            , bitmap);
                                                    Log.e("run2: ","10");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            /******** end ********/
                        }
                    }
                    // Success follows the single entry, whether or not it produced files.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateSuccess();
                    }
                } catch (Exception e) {
                    // Any Exception becomes onGenerateFail, and files written so far remain.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateFail();
                    }
                }
            }
        });
        // The worker runs on its own; only the listener reports when it is done.
        t.start();
    }
}
