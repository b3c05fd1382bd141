/*
 * Desktop program that writes scaled dimension resource files for a list of screen sizes from a
 * 320 by 480 design base. For each size, generateXmlFile builds lay_x.xml with entries x1 to x319
 * scaled by width/320 and lay_y.xml with y1 to y479 scaled by height/480. change cuts each value
 * to two decimals, and both files go into a values folder named after the size.
 */
package com.gardeno.tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class MakeXml {
    /**
     * UI图的宽/高
     */
    private static final float baseW = 320;
    private static final float baseH = 480;
    /**
     * xml模板
     */
    private static final String wTemplate = "<dimen name=\"x{0}\">{1}px</dimen>\n";
    private static final String hTemplate = "<dimen name=\"y{0}\">{1}px</dimen>\n";
    /**
     * 文件生成目录
     */
    private static final String rootPath = "E:/svn-repo/project/trunk/app/src/main/res";
    private static final String VALUE_TEMPLATE = "values-{0}x{1}";

    public static void main(String[] args) {
        MakeXml m = new MakeXml();

        m.generateXmlFile(320, 480);
        m.generateXmlFile(480, 800);
        m.generateXmlFile(480, 854);



        m.generateXmlFile(540, 960);
        m.generateXmlFile(600, 1024);
        m.generateXmlFile(720, 1184);
        m.generateXmlFile(720, 1196);
        m.generateXmlFile(720, 1280);




        m.generateXmlFile(768, 1024);
        m.generateXmlFile(768, 1280);
        m.generateXmlFile(800, 1280);

        // Values are scaled for 1080 by 1920 but written into the folder named for 1080 by 1776.
        m.generateXmlFile(1080, 1920, 1080, 1776);
        m.generateXmlFile(1080, 1812);
        m.generateXmlFile(1080, 1920);
        m.generateXmlFile(1152, 1920);
        m.generateXmlFile(1200, 1920);

        m.generateXmlFile(1440, 2560);
        m.generateXmlFile(1536, 2560);
        m.generateXmlFile(1600, 2560);
        m.generateXmlFile(2160, 3840);
    }

    /**
     * 生成一次所有的xml文件
     * <p/>
     * width : 屏幕宽度
     * base(320) : 设计base宽度(就是你在UI上量好的大小)
     * cell : 拉伸比例
     */
    public void generateXmlFile(int width, int height) {
        generateXmlFile(width, height, width, height);
    }

    /**
     * 生成一次所有的xml文件
     * <p/>
     * width : 屏幕宽度
     * base(320) : 设计base宽度(就是你在UI上量好的大小)
     * cell : 拉伸比例
     * virtualW/virtualH : 用于生成目录名的宽/高
     */
    public void generateXmlFile(int width, int height, int virtualW, int virtualH) {
        StringBuffer sbForWidth = new StringBuffer();
        sbForWidth.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sbForWidth.append("<resources>");
        // For width 480, cellw is 1.5, so x7 becomes 10.5px; the closing x320.0 entry is the full
        // width.
        float cellw = width * 1.0f / baseW;
        System.out.println("width : " + width + ","+baseW+"," + cellw);
        for (int i = 1; i < baseW; i++) {
            sbForWidth.append(wTemplate.replace("{0}", "" + i).replace("{1}", "" + change(i * cellw)));
        }
        sbForWidth.append(wTemplate.replace("{0}", "320.0").replace("{1}", "" + width));
        sbForWidth.append("</resources>");

        StringBuffer sbForHeight = new StringBuffer();
        sbForHeight.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sbForHeight.append("<resources>");
        // For height 800, cellh is about 1.6667, so y10 is 16.666 cut to 16.66px.
        float cellh = height * 1.0f / baseH;
        System.out.println("height : " + height + "," + baseH + "," + cellh);
        for (int i = 1; i < baseH; i++) {
            sbForHeight.append(hTemplate.replace("{0}", "" + i).replace("{1}", "" + change(i * cellh)));
        }
        sbForHeight.append(hTemplate.replace("{0}", "480.0").replace("{1}", "" + height));
        sbForHeight.append("</resources>");
        // The folder name puts height first, giving values-800x480 for a 480 by 800 screen.
        File fileDir = new File(rootPath + File.separator + VALUE_TEMPLATE.replace("{0}", "" + virtualH).replace("{1}", "" + virtualW));
        // mkdir creates only the last level; if the parent is missing, opening the first file
        // throws FileNotFoundException, which is printed, and neither file is written.
        fileDir.mkdir();
        File layxFile = new File(fileDir.getAbsolutePath(), "lay_x.xml");
        File layyFile = new File(fileDir.getAbsolutePath(), "lay_y.xml");

        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileOutputStream(layxFile));
            pw.print(sbForWidth.toString());
            pw.close();


            pw = new PrintWriter(new FileOutputStream(layyFile));
            pw.print(sbForHeight.toString());
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    // 截断保留两位小数
    public float change(float value) {
        // Truncates toward zero rather than rounding: 15.678 becomes 1567 hundredths, then 15.67.
        int temp = (int) (value * 100);
        return temp / 100f;
    }

}
