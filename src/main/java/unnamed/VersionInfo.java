/*
 * Serializable holder for update details, with a static helper that compares dotted version
 * strings part by part. The fields are plain strings, the enforce and rollback flags included, and
 * are reached either directly or through the getters and setters.
 */
package unnamed;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    @Override
    public String toString() {
        // extraInfo is left out of this text, and isRollback is printed under the key is_rollback.
        return "VersionInfo{" +
                "version='" + version + '\'' +
                ", updateUrl='" + updateUrl + '\'' +
                ", versionDate='" + versionDate + '\'' +
                ", description='" + description + '\'' +
                ", isEnforce='" + isEnforce + '\'' +
                ", is_rollback='" + isRollback + '\'' +
                '}';
    }

    // 版本号比较
    public static boolean isVersionNewer(String oldVersionName, String newVersionName) {
        // Stays false unless a deciding part is found, so equal versions, an older new version and
        // any parse failure all return false.
        boolean isNewer = false;
        try {
            String[] oldNumbers = oldVersionName.split("\\.");
            String[] newNumbers = newVersionName.split("\\.");

            // To avoid IndexOutOfBounds
            int minIndex = oldNumbers.length;
            int newNumberLen = newNumbers.length;
            for (int i = 0; i < newNumberLen; ++i) {
                // All shared parts matched and the new name has more: 1.2 against 1.2.1 reaches
                // index 2 with only two old parts and counts as newer.
                if (i > minIndex - 1) {
                    isNewer = true;
                    break;
                }
                // Parts compare as integers, not text: 1.9 against 1.10 finds 9 < 10 and returns
                // true.
                int oldVersionPart = Integer.parseInt(oldNumbers[i]);
                int newVersionPart = Integer.parseInt(newNumbers[i]);
                if (oldVersionPart < newVersionPart) {
                    isNewer = true;
                    break;
                }
                if (oldVersionPart > newVersionPart) {
                    break;
                }
            }
        } catch (Exception e) {
            // A non-numeric part or a null name ends up here and the method returns false, since
            // any earlier true would already have ended the loop.
            e.printStackTrace();
        }
        return isNewer;
    }
    public String version;
    public String updateUrl;
    public String versionDate;
    public String description;
    public String isEnforce;
    public String isRollback;

    public String extraInfo;

    public String getDescription() {
        return description;
    }

    public String getIsEnforce() {
        return isEnforce;
    }

    public String getIsRollback() {
        return isRollback;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsEnforce(String isEnforce) {
        this.isEnforce = isEnforce;
    }

    public void setIsRollback(String isRollback) {
        this.isRollback = isRollback;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }
}
