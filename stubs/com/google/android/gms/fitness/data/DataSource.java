// Stand-in for Google Fit (play-services-fitness) DataSource: where a data set comes from.
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        private String name;
        private int type;

        public Builder() {
        }

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Only the data type is checked here, and type stays 0 when unset. Google Fit's build also
         * throws IllegalStateException when no source type was set.
         */
        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(this);
        }
    }

    private final String appPackageName;
    private final DataType dataType;
    private final String name;
    private final int type;

    private DataSource(Builder builder) {
        appPackageName = builder.appPackageName;
        dataType = builder.dataType;
        name = builder.name;
        type = builder.type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
