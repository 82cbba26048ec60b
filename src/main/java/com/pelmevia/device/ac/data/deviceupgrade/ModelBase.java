/*
 * Serializable base for result models, tagged with a ModelType code that defaults to InvalidModel.
 */
package com.pelmevia.device.ac.data.deviceupgrade;

import java.io.Serializable;

/**
 * 模型对象基类
 **/
public class ModelBase implements Serializable {
    public int mModelType=ModelType.InvalidModel;
    private static final long serialVersionUID = 8754429967916456822L;
    public String resultcode;
}
