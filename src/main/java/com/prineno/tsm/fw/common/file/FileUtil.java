/*
 * Static helpers for local files. They write a byte array to a path, move a file into a directory,
 * and delete or check regular files. They also collect files ending in a suffix by walking a
 * directory tree recursively. No method keeps state between calls.
 */
package com.prineno.tsm.fw.common.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class FileUtil
{
    /**
     * 写文件
     * 
     * @param sPath
     *            路径
     * @param szData
     *            要写入的数据
     * @return
     * @throws IOException
     */
    public static boolean WriteFile(String sPath, byte[] szData) throws IOException
    {
        FileChannel fc_out = null;
        FileOutputStream fos = null;
        boolean bRet = false;
        try
        {
            fos = new FileOutputStream(sPath);
            fc_out = fos.getChannel();

            ByteBuffer bb = ByteBuffer.wrap(szData);
            // wrap leaves the position at 0 with capacity equal to the data length, so put fills
            // the buffer exactly and moves the position to the end. The flip below sets the limit
            // there and rewinds, so write sends every byte instead of none.
            bb.put(szData);
            ((Buffer) bb).flip();
            fc_out.write(bb);
            bRet = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure gives false, but the finally block still closes the channel and the
            // stream; a failing close throws IOException out of the method.
            return false;
        }
        finally
        {
            if (fc_out != null)
            {
                fc_out.close();
            }

            if (fos != null)
            {
                fos.close();
            }
        }

        return bRet;
    }

    /**
     * 移动一个文件到另外一个路径下
     * 
     * @param srcFile
     *            源文件路径
     * @param destPath
     *            移往路径
     * @return
     */
    public static boolean move(String srcFile, String destPath)
    {
        File file = new File(srcFile);
        File dir = new File(destPath);
        // The file keeps its name and lands directly under destPath; renameTo returns false rather
        // than throwing when the move fails.
        boolean success = file.renameTo(new File(dir, file.getName()));
        return success;
    }

    /**
     * 删除文件
     * 
     * @param sPath
     * @return
     */
    public static boolean DeleteFile(String sPath)
    {
        File file = new File(sPath);

        // Directories and missing paths give false, so only regular files are deleted.
        if (file.isFile() && file.exists())
        {
            return file.delete();
        }

        return false;
    }

    /**
     * 判断文件是不是存在
     * 
     * @param sPath
     * @return
     */
    public static boolean IsExist(String sPath)
    {
        File file = new File(sPath);

        if (file.isFile() && file.exists())
        {
            return true;
        }

        return false;
    }

    /**
     * 搜索指定目录下面的所有文件
     * @param strPath
     * @param suffix 希望搜索的文件扩展名
     * @return
     */
    public static ArrayList<String> refreshFileList(String strPath, String suffix)
    {
        ArrayList<String> al = new ArrayList<String>();
        subFile(strPath, al, suffix);

        return al;
    }

    /**
     * 查找指定目录下面的文件，包括子目录
     * @param strPath 要搜索的路径
     * @param al      保存路径列表
     * @param suffix 希望搜索的文件扩展名
     */
    public static void subFile(String strPath, ArrayList<String> al, String suffix)
    {
        File dir = new File(strPath);
        File[] files = dir.listFiles();

        // listFiles is null when the path is not a directory or cannot be read, and then the list
        // stays unchanged. Names are trimmed and lower-cased before the test, so a suffix with
        // capitals never matches and an empty suffix matches every file; for example, Data.XML
        // matches ".xml".
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                { // 判断是文件还是文件夹
                    subFile(files[i].getAbsolutePath(), al, suffix); // 获取文件绝对路径
                }
                else if (files[i].getName().trim().toLowerCase().endsWith(suffix))
                {// 判断文件名是否以指定的扩展名结尾
                    al.add(files[i].getAbsolutePath());
                }
            }
        }
    }
}
