/*
 * Resolves the folders and files the skin system reads and writes, and walks or deletes file
 * trees. Download and install locations first ask SkinManager's builder for a custom path and
 * otherwise fall back to defaults: external storage plus package name plus "download/skin" for
 * downloads, and the app files folder plus "skin" for installs. The default install folder is
 * built once and cached in a static field. Color and state-list folders nest under the install
 * folder. Other helpers derive names from URLs and file names by stripping extensions.
 */
package com.garlavo.theme.util;

import android.content.Context;
import android.os.Environment;

import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.bean.SkinManagerBuilder;
import com.garlavo.theme.skin.interfaces.EveryFileListener;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class ThemeFileUtil {

	private static final String S_DIR_NAME_COLOR_STATELIST = "statelist";
	private static final String S_DIR_NAME_COLOR = "color";
	
	private static File sSkinStorage;
	private static File sAppStorage;
	private static final String S_SKIN_DIR_DIRECTORYNAME = "skin";
	private static final String S_URL_SEPARATOR = "/";
	
	private static final String S_DIR_NAME_DOWNLOAD = "download";
	
	/**
	 * Returns the cached sAppStorage when it is set. Otherwise it returns the context's internal
	 * files folder, or null when there is no context.
	 */
	public static File getAppStorage(Context context){
		File path;
        if(sAppStorage == null)
            if(context == null)
                path = null;
            else
                path = context.getFilesDir();
        else
            path = sAppStorage;
        return path;
	}
	
	/**
	 * Joins the skin download folder with the zip name SkinManager gives for this skin. The result
	 * is null when the folder is unknown or the name is null or empty.
	 */
	public static File getSkinZipFile(Context context, SkinInfo skinInfo){
		File downloadPath = getSkinDownloadStorage(context);
		
		String zipName = SkinManager.getZipName(skinInfo);

        return downloadPath != null && zipName!= null && zipName.length() > 0?
                new File((new StringBuilder()).append(downloadPath.getPath()).append(File.separator).append(zipName).toString())
                :
                null;
	}
	
	/**
	 * A trailing ".9.png" is removed as a whole, so "btn.9.png" gives "btn" rather than "btn.9".
	 * Any other name loses everything from its last dot, so "a.b.png" gives "a.b". Directories
	 * keep their full name, and a null file gives "".
	 */
	public static String getFileNameNoExtrnal(File file)
    {
		String FileName;
		String S_LAST_FILE_NAME = ".9.png";
		if(file == null)
			FileName = "";
		else
		if(file.isDirectory())
		{
			FileName = file.getName();
		}
		else
		{
			File currentFile = file;
			FileName = currentFile.getName();
			if(FileName.endsWith(S_LAST_FILE_NAME))
				FileName = FileName.substring(0, FileName.indexOf(S_LAST_FILE_NAME));
			else
        	{
        		int index = FileName.lastIndexOf(".");
        		if(index >= 0)
	        		FileName = FileName.substring(0, index);
        	}
		}
        
		return FileName;
    }
	
	/**
	 * Keeps the text after the last '/', so "a/b/red.zip" gives "red.zip". A string with no '/'
	 * splits into one element and yields null. Because split drops trailing empty strings, "a/b/"
	 * gives "b".
	 */
	public static String getZipName(String zipUrl){
		String zipName = null;
		if(zipUrl != null){
			String[] names = zipUrl.split(ThemeFileUtil.S_URL_SEPARATOR);
			if(names != null && names.length > 1){
				zipName =  names[names.length - 1];
			}
		}
		
		return zipName;
	}
	
	/**
	 * Deletes everything inside the folder but leaves the folder itself in place.
	 */
	public static void deleteAllInDir(File file){
		if(file != null &&file.isDirectory()){
			File[] files = file.listFiles();
			for(File f : files){
				if(f.exists())
					deleteDirs(f);
			}
		}
	}
	
	/**
	 * Deletes children before the folder itself, because File.delete does not remove a non-empty
	 * directory.
	 */
	public static void deleteDirs(File file){
		if(file != null){
			if(file.isDirectory()){
				File[] files = file.listFiles();
				for(File f : files){
					if(f.exists())
						deleteDirs(f);
				}
			}
			
			if(file.exists())
				file.delete();
		}
	}
	
	/**
	 * Returns the builder's download path, or null when there is no builder or no path is
	 * configured.
	 */
	private static File getPrivateDownloadPath(){
		File path = null;
		SkinManagerBuilder builder = SkinManager.getSkinManagerBuilder();
		if(builder != null){
			File customPath = builder.getDownloadPath();
			if(customPath != null){
				path = customPath;
				
			}
		}
		
		return path;
	}
	
	
	/**
	 * Returns the builder's install path, or null when there is no builder or no path is
	 * configured.
	 */
	private static File getPrivateInstallPath(){
		File path = null;
		SkinManagerBuilder builder = SkinManager.getSkinManagerBuilder();
		if(builder != null){
			File customPath = builder.getInstallPath();
			if(customPath != null){
				path = customPath;
			}
		}
		
		return path;
	}
	
	/**
	 * A custom path is used exactly as given, with no "skin" appended. Only the default path,
	 * <external storage>/<package>/download, gets the extra "skin" level.
	 */
	public static File getSkinDownloadStorage(Context context){
		File customPath = ThemeFileUtil.getPrivateDownloadPath();
		File path;
		if(customPath == null){
			File sdCard = ThemeFileUtil.getDownloadStorage(context);
			if(sdCard == null)
				path = null;
			else{
				path = new File(sdCard.getPath() + File.separator + S_SKIN_DIR_DIRECTORYNAME);
			}
		}else
			path = customPath;
		
		return path;
	}
	
	/**
	 * Returns null when the context is null or external storage gives no folder.
	 */
	private static File getDownloadStorage(Context context){
		File path = null;
		if(context != null){
			File sdCard = ThemeFileUtil.getSdCardPath();
			if(sdCard != null)
			path = new File(sdCard.getPath() + File.separator + context.getPackageName()+ File.separator + S_DIR_NAME_DOWNLOAD);
		}
		return path;
	}
	
	public static File getSdCardPath(){
        File sdDir = Environment.getExternalStorageDirectory();
        if (sdDir == null) {
        	sdDir = null;
        }
        
        return sdDir;
    }
	
	/**
	 * Storage counts as ready only if the folder exists, is a directory, and can be both read and
	 * written.
	 */
	public static boolean checkSdCardReady(){
        boolean bSdReady = false;
        File sdCard = getSdCardPath();
        if (null != sdCard 
                && sdCard.exists() 
                && sdCard.isDirectory() 
                && sdCard.canRead() 
                && sdCard.canWrite()) {
            // SD卡已加载， 且可读可写
        	bSdReady = true;
        }
        return bSdReady;
	}
	
	/**
	 * The builder's path wins on every call. The default <files>/skin is built once and cached, so
	 * later calls ignore their context. The result is null only when nothing is cached and no
	 * files folder can be found.
	 */
	public static File getSkinInstallStorage(Context context){
		File installPrivatePath = getPrivateInstallPath();
		if(installPrivatePath == null){
			if(sSkinStorage == null){
				File installFold = getAppStorage(context);
				if(null == installFold)
                    return null;
				sSkinStorage = new File((new StringBuilder()).append(installFold.getPath()).append(File.separator).append(S_SKIN_DIR_DIRECTORYNAME).toString());
			}
			
			installPrivatePath = sSkinStorage;
		}
		
		return installPrivatePath;		
	}
	
	public static File getColorStorage(Context context){
		File colorStorage = null;
		File colorParent = getSkinInstallStorage(context);
		if(colorParent != null){
			colorStorage = new File(colorParent.getAbsolutePath() + File.separator + S_DIR_NAME_COLOR);
		}
		
		return colorStorage;
	}
	
	public static File getColorSListStorage(Context context){
		File colorSlStorage = null;
		File colorStorage = getColorStorage(context);
		if(colorStorage != null){
			colorSlStorage = new File(colorStorage.getAbsolutePath() + File.separator + S_DIR_NAME_COLOR_STATELIST);
		}
		
		return colorSlStorage;
	}
	
	/**
	 * Walks the tree depth-first. Each file goes to the listener. A directory is passed to the
	 * listener first, and the boolean it returns decides whether to descend into it. When a
	 * comparator is given, children are sorted with it, so they are visited in comparator order.
	 */
	public static void everyFileIn(File file, Comparator<File> sortFun, EveryFileListener item){
		if(file != null && file.exists() && item != null){
			
			if(file.isFile()){
				item.everyFileIn(file);
			}else if(item.everyFileIn(file)){
				File[] subFiles = file.listFiles();
				if(sortFun != null){
					Arrays.sort(subFiles,sortFun);
				}
				
				for(File subFile : subFiles){
					everyFileIn(subFile,sortFun,item);
				}
			}
		}
		
	}

	/**
	 * Drops a four-character extension such as ".zip" when the name's fourth-last character is a
	 * dot, so "red.zip" gives "red". "a.jpeg" fails that test and is returned unchanged.
	 */
	public static String getDirName(String zipFileName) {
		String dirName = zipFileName;
		if(zipFileName != null && zipFileName.length() > 0){
			if(ifRightFile(zipFileName)){
				dirName = zipFileName.substring(0, zipFileName.length() - 4);
			}
		}
		
		return dirName;
	}
	
	private static boolean ifRightFile(String folderName){
		boolean right = false;
		if(folderName != null){
			int pathLength = folderName.length();
			if(pathLength >= 4 && folderName.charAt(pathLength - 4) == '.'){
           	 right = true;
            }
		}
		
		return right;
	}
	

}
