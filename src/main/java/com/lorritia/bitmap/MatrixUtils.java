/*
 * Reads single entries of an android Matrix by copying its nine values into one static buffer and
 * indexing it with Matrix constants such as MSCALE_X and MTRANS_X. The buffer is shared by all
 * calls, so each read overwrites the last and concurrent calls see each other's values.
 */
package com.lorritia.bitmap;

import android.graphics.Matrix;

/**
 * 通过Matrix获取到各个值
 */
public final class MatrixUtils {
    private static float[] matrixValues = new float[9];
    
    /**  
     * 方法说明：  获取Scale率
     */ 
    public static float getScaleX(Matrix matrix){
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }
    
    /**  
     * 方法说明：  获取位移X值
     */ 
    public static float getTranslateX(Matrix matrix){
        return getMatrixValue(matrix, Matrix.MTRANS_X);
    }
    
    /**  
     * 方法说明：  获取位移Y值
     */ 
    public static float getTranslateY(Matrix matrix){
        return getMatrixValue(matrix, Matrix.MTRANS_Y);
    }
    
    /**  
     * 方法说明：  根据MatrixID获取值
     */ 
    private static float getMatrixValue(Matrix matrix, int id){
        matrix.getValues(matrixValues);
        return matrixValues[id];
    }
}
