package com.telririx.lib.bean;

/**
 * Reply of the project config request: data is the config.
 */
public class ProjectInfoBean extends CommonBean {

    /**
     * Stays null when the reply has no data field, so check before use.
     */
    private ProjectBean data;

    public ProjectBean getData() {
        return data;
    }

    public void setData(ProjectBean data) {
        this.data = data;
    }
}
