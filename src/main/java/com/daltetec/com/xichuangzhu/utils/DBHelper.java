/*
 * Provides a read-only ORMLite connection to a SQLite database that ships as a raw resource. The
 * constructor makes sure the target directory exists, copies the resource into it when the file is
 * missing or when update is true, then opens the file read-only and wraps it in an
 * AndroidConnectionSource, from which getDao builds DAOs. One instance is kept in a static field:
 * getInstance creates it on first use, and destroy clears it so the next getInstance builds a new
 * one.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.daltetec.com.xichuangzhu.R;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * orm数据库
 */
public class DBHelper {
    /**原始数据库名*/
    public static final String DB_NAME = "xcz_150.db";
    /**数据库存放文件夹*/
    public static final String DB_DIR = FileUtils.getDatabasePath();
    private AndroidConnectionSource connectionSource;
    private static DBHelper dbHelper;

    /**
     * The update flag only matters on the call that creates the instance; later calls return the
     * stored one and ignore it.
     */
    public static DBHelper getInstance(Context context, Boolean update) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context, update);
        }
        return dbHelper;
    }

    /**获取ConnectionSource*/
    public AndroidConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public void setConnectionSource(AndroidConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**构造数据库*/
    public DBHelper(Context context, Boolean update) {
        File dirFile = new File(DB_DIR);
        // Any failure is caught and logged, leaving connectionSource null, so getDao then returns
        // null instead of throwing.
        try {
            if (!dirFile.exists()) {
                // 目录不存在，创建目录
                dirFile.mkdirs();
            }
            File dbFile = new File(dirFile, DB_NAME);
            //文件不存在，加载文件
            if(!dbFile.exists()) {
                L.e("dbhelper==not exist----");
                DBHelper.loadFile(context, dbFile, R.raw.xcz_150);
            }else{
                // With update true an existing file is deleted, together with SQLite's side files,
                // and copied again from the resource; with update false it is opened as is.
                if(update){
                    L.i("dbhelper==new----");
                    SQLiteDatabase.deleteDatabase(dbFile);
                    DBHelper.loadFile(context, dbFile, R.raw.xcz_150);}
            }
            openDb(dbFile);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("dbhelper==err----" + e.getMessage());
        }
    }

    //连接数据库
    private void openDb(File dbFile) throws Exception {
        // Opened read-only, so DAOs from this source can query but writes fail.
        SQLiteDatabase sqlDb = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        connectionSource = new AndroidConnectionSource(sqlDb);
    }


    private void copyDB(Context context) {
        // 删除原数据库文件
        File dbFile = new File(DB_DIR + DB_NAME);
        dbFile.delete();
        AssetsFileUtils.copyFileFromAssets(context, DB_NAME, DB_DIR + DB_NAME, new AssetsFileUtils.OnCopyFileListener() {
            @Override
            public void onCoping() {
            }

            @Override
            public void onCoped() {
            }
        });
    }

    public static void destroy(){
        dbHelper = null;
    }

    /**原始数据库文件加载到新建的数据库*/
    private static void loadFile(Context context, File dbFile, int srcId) throws IOException {
        InputStream in;
        in = context.getResources().openRawResource(srcId);
        FileOutputStream out;
        out = new FileOutputStream(dbFile);
        int length;
        //创建一个byte字节大小为1024的缓冲区
        byte[] buffer = new byte[1024];


        // read returns -1 at the end of the stream, which ends the loop. A failed copy removes the
        // partial file, so the next start copies the database again.
        try {
            while ((length = in.read(buffer)) > 0) {
                //向文件输出流写缓冲区数据
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // The output is closed before deleting so the partial file is released, then the
            // exception is rethrown to the constructor, which logs it.
            out.close();
            dbFile.delete();
            throw e;
        }
        out.close();
        in.close();

    }

    //获取Dao
    public <T> Dao<T, String> getDao(Class<T> clazz) throws Exception {
        // Returns null rather than throwing when the database could not be opened, so callers need
        // a null check.
        if (connectionSource != null)
            return DaoManager.createDao(connectionSource, clazz);
        else return null;
    }

}
