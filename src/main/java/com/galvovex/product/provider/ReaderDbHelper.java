/*
 * Creates and migrates the app's local SQLite database, reader.db, through Android's
 * SQLiteOpenHelper at schema version 20. onCreate builds ten tables from scratch. onUpgrade walks
 * an older database forward one version per step, from 17 up to 20, by adding columns or creating
 * tables. A database older than 17, or a step chain that does not end at the target version, goes
 * through dropAllTables instead. That method drops every table and calls onCreate again, so all
 * stored rows are lost on that path.
 */
package com.galvovex.product.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvovex.product.util.LogUtil;

/**
 * 继承SQLiteOpenHelper的本地数据库帮助类
 * 作用：为本地库取名，设置版本
 * 并需要重写实例化方法，建立一个本地数据库
 * 还有升级数据库方法。
 */
public class ReaderDbHelper extends SQLiteOpenHelper {

    /**
     * 设置本地数据库版本
     * @param context
     */
    public ReaderDbHelper(Context context) {
        // Version passed to SQLiteOpenHelper; when a stored database has a lower number, onUpgrade
        // receives the stored number as oldVersion and this value as newVersion.
        super(context, "reader.db", null, 20);
    }

    /**
     * Drops the same ten tables that onCreate creates, then rebuilds them empty. IF EXISTS keeps a
     * table that was never made from stopping the rest. A table added to onCreate must be added
     * here too, because onCreate uses plain CREATE TABLE, which throws if the table is still
     * there.
     */
    private void dropAllTables(SQLiteDatabase db) {
        //把收藏的新闻删了
        db.execSQL("DROP TABLE IF EXISTS " + "collectlib");
        //登录授权信息的存储
        db.execSQL("DROP TABLE IF EXISTS " + "accessinfo");
        //存储栏目id，名称，版本号
        db.execSQL("DROP TABLE IF EXISTS " + "columnlib");
        //存储新闻id，在那个栏目id存在，版本号
        db.execSQL("DROP TABLE IF EXISTS " + "newslib");
        //存储新闻id被那个时间读取过
        db.execSQL("DROP TABLE IF EXISTS " + "newsreadlib");
        //存储自动补全的输入文本
        db.execSQL("DROP TABLE IF EXISTS " + "autocompletelib");
        db.execSQL("DROP TABLE IF EXISTS " + "newscolumnattlib");
        db.execSQL("DROP TABLE IF EXISTS " + "newsclienttemplatelib");
        //存放评论的信息
        db.execSQL("DROP TABLE IF EXISTS " + "newscommentlib");
        db.execSQL("DROP TABLE IF EXISTS " + "priselib");
        onCreate(db);
    }

    /**
     * 建立本地数据库各个表单格式
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.logInfo("DBHelper", "执行了onCreate方法");
        // COLLECT_DATATYPE and COLLECT_EXTRADATA are also added by the version 17 step of
        // onUpgrade; a column added here for existing users needs a matching ALTER TABLE step
        // there as well.
        db.execSQL("CREATE TABLE " + "collectlib" + " ("
                + "_id" + " integer primary key autoincrement,"
                + "COLLECT_TITLE" + " text,"
                + "COLLECT_ABSTRACT" + " text,"
                + "COLLECT_ICON" + " text,"
                + "COLLECT_MIDDLE" + " text,"
                + "COLLECT_URL" + " text,"
                + "COLLECT_TIME" + " timestamp,"
                + "COLLECT_NEWSID" + " integer,"
                + "COLLECT_SHARE_URL" + " text,"
                + "COLLECT_ATTID" + " integer,"
                + "COLLECT_ACTIVE_TIME" + " text,"
                + "columnId" + " text,"
                + "COLLECT_DATATYPE" + " text,"
                + "COLLECT_EXTRADATA" + " text"
                + ")");

        db.execSQL("CREATE TABLE " + "accessinfo" + " ("
                + "_id" + " integer primary key autoincrement,"
                + "USERID" + " text,"
                + "ACCESS_TOKEN" + " text,"
                + "ACCESS_SECRET" + " text,"
                + "ACCESS_TYPE" + " integer"
                + ")");

        db.execSQL("CREATE TABLE " + "columnlib" + " ("
                + "_id" + " integer primary key autoincrement,"
                + "COLUMN_ID" + " integer,"
                + "COLUMN_NAME" + " text,"
                + "COLUMN_VERSION" + " integer "
                + ")");

        db.execSQL("CREATE TABLE " + "newslib" + " ("
                + "_id" + " integer primary key autoincrement,"
                + "NEWS_ID" + " integer,"
                + "NEWS_COLUMN_ID" + " integer,"
                + "NEWS_TITLE" + " text,"
                + "NEWS_ABSTRACT" + " text,"
                + "NEWS_URL" + " text,"
                + "NEWS_SAMLLPIC_PATH" + " text,"
                + "NEWS_BIGPIC_PATH" + " text,"
                + "NEWS_PUB_TIME" + " text,"
                + "NEWS_COMMENT_COUNTER" + " integer,"
                + "NEWS_IS_READ" + " integer,"
                + "NEWS_VERSION" + " integer"
                + ")");

        db.execSQL("CREATE TABLE " + "newsreadlib" + " ("
                + "_id" + " integer primary key autoincrement,"
                + "NEWS_READ_ID" + " integer,"
                + "NEWS_READ_TIME" + " timestamp"
                + ")");

        db.execSQL("CREATE TABLE " + "autocompletelib" + " ("
                + "_id" + " integer primary key autoincrement,"
                + "AUTO_COMPLETE_TYPE" + " integer,"
                + "AUTO_COMPLETE_TEXT" + " text,"
                + "AUTO_COMPLETE_CREATE_TIME" + " timestamp"
                + ")");

        db.execSQL("CREATE TABLE " + "newscolumnattlib" + " ("
                + "_id" + " integer primary key autoincrement, "
                + "NEWS_SITEID" + " integer, "
                + "NEWS_COLUMN_ATT_TYPE" + " integer, "
                + "NEWS_COLUMN_ATT_VERSION" + " integer "
                + ")");

        db.execSQL("CREATE TABLE " + "newsclienttemplatelib" + " ("
                + "_id" + " integer primary key autoincrement, "
                + "NEWSTEMPLATE_APP_ID" + " integer, "
                + "NEWSTEMPLATE_SITE_ID" + " integer, "
                + "NEWSTEMPLATE_VERSION" + " long "
                + ")");

        // Same definition as the version 18 step in onUpgrade; the two must stay identical so
        // upgraded and fresh installs end with the same table.
        db.execSQL("CREATE TABLE " + "newscommentlib" + " ("
                + "_id" + " integer primary key autoincrement,"
                + "NEWS_COMMENT_ID" + " integer,"
                + "NEWS_COMMENT_CONTENT" + " text,"
                + "NEWS_COMMENT_USERNAME" + " text,"
                + "NEWS_COMMENT_COMMENTTIME" + " text,"
                + "NEWS_COMMENT_GREAT" + " integer,"
                + "NEWS_COMMENT_ARTICLEID" + " text,"
                + "NEWS_COMMENT_ARTICLETITLE" + " text,"
                + "NEWS_COMMENT_ATTR" + " text"
                + ")");

        // Also recreated by the version 19 step in onUpgrade with this exact layout.
        db.execSQL("CREATE TABLE " + "priselib" + " ("
                + "_id" + " integer primary key autoincrement,"
                + "PRISED_NEWSID" + " integer"
                + ")");
    }

    /**
     * 当有新版本更新时，调用此方法
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //当版本小于17时，删除全部表并按最新结构重建，无需再执行后续升级语句
        if (oldVersion < 17) {
            dropAllTables(db);
            // Setting oldVersion to newVersion (20) means none of the 17, 18 or 19 steps match and
            // the final check passes, so the tables just rebuilt are not dropped a second time.
            oldVersion = newVersion;
        }
        //当版本号等于17时，对数据库进行修改，向表中添加两列
        if (oldVersion == 17) {
            // Steps fall through in order: a database at 17 adds these two columns, then runs the
            // 18 and 19 steps too, ending at 20. A database at 19 runs only the priselib step.
            db.execSQL("ALTER TABLE " + "collectlib"
                    + " ADD COLUMN " + "COLLECT_DATATYPE"
                    + " text");
            db.execSQL("ALTER TABLE " + "collectlib"
                    + " ADD COLUMN " + "COLLECT_EXTRADATA"
                    + " text");
            //每次执行完对应的升级语句，把oldVersion增加1
            oldVersion = 18;
        }
        if (oldVersion == 18) {
            // Plain CREATE TABLE, so this step expects newscommentlib to be absent at version 18;
            // if it exists, the statement throws and the upgrade fails.
            db.execSQL("CREATE TABLE " + "newscommentlib" + " ("
                    + "_id" + " integer primary key autoincrement,"
                    + "NEWS_COMMENT_ID" + " integer,"
                    + "NEWS_COMMENT_CONTENT" + " text,"
                    + "NEWS_COMMENT_USERNAME" + " text,"
                    + "NEWS_COMMENT_COMMENTTIME" + " text,"
                    + "NEWS_COMMENT_GREAT" + " integer,"
                    + "NEWS_COMMENT_ARTICLEID" + " text,"
                    + "NEWS_COMMENT_ARTICLETITLE" + " text,"
                    + "NEWS_COMMENT_ATTR" + " text"
                    + ")");
            oldVersion = 19;
        }
        if (oldVersion == 19) {
            // Dropping before creating discards any rows and any earlier layout of priselib, so
            // after this step it is always empty with only the PRISED_NEWSID column.
            db.execSQL("DROP TABLE IF EXISTS " + "priselib");
            db.execSQL("CREATE TABLE " + "priselib" + " ("
                    + "_id" + " integer primary key autoincrement,"
                    + "PRISED_NEWSID" + " integer"
                    + ")");
            oldVersion = 20;
        }
        //升级完毕后，数据库版本号应该等于定义的版本号，若不相等，则删除全部表单并重建
        if (oldVersion != newVersion) {
            // Catches a chain that stops short. For example, with newVersion 21 and no step for
            // 20, a database at 20 reaches here with oldVersion 20, and every table is dropped and
            // recreated empty.
            dropAllTables(db);
        }
    }
}
