/*
 * Contract for a recording component: prepare, start, stop, clear old file, amplitude, output
 * path.
 */
package com.gardeno;

public interface RecordInterface {

    void ready();

    void start();

    void stop();

    void deleteOldFile();

    double getAmplitude();

    String getFilePath();

}
