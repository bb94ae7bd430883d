/*
 * Pairs a numeric id with a display name for one choice. InfoSelectAdapter shows only the name,
 * while typeId is carried along unchanged.
 */
package com.dalsanex.tongren.baen;

/**
 * 资料选项（性别、学历、证件类型、民族、婚姻）
 */
public class InfoType {

    private int typeId;
    private String name;

    public InfoType() {
    }

    public InfoType(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
