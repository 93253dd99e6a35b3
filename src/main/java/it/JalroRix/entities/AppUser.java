package it.JalroRix.entities;

import java.util.Objects;

/** The app's user as the REST server takes it: Gson writes the fields as they are named. */
public class AppUser {

    public String AppName;
    public String PhoneNumber;
    public String DeviceCode;
    public String RegistrationCode;
    public String FirstName;
    public String LastName;
    /** "M", "F" or "N". */
    public String Gender;
    /** "yyyy-MM-dd 00:00:00". */
    public String BirthDate;
    public String SpokenLanguage;
    /** "Deaf" or none. */
    public String MainDisability;

    public AppUser() {
    }

    public AppUser(String appName, String phoneNumber, String deviceCode) {
        AppName = appName;
        PhoneNumber = phoneNumber;
        DeviceCode = deviceCode;
    }

    /**
     * The same profile: the six fields that the user edits, where an empty value and none are the
     * same (the stored profile reads "" for what the screen leaves null).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppUser)) return false;
        AppUser other = (AppUser) o;
        return Objects.equals(orNull(FirstName), orNull(other.FirstName))
                && Objects.equals(orNull(LastName), orNull(other.LastName))
                && Objects.equals(orNull(Gender), orNull(other.Gender))
                && Objects.equals(orNull(BirthDate), orNull(other.BirthDate))
                && Objects.equals(orNull(SpokenLanguage), orNull(other.SpokenLanguage))
                && Objects.equals(orNull(MainDisability), orNull(other.MainDisability));
    }

    @Override
    public int hashCode() {
        return Objects.hash(orNull(FirstName), orNull(LastName), orNull(Gender), orNull(BirthDate),
                orNull(SpokenLanguage), orNull(MainDisability));
    }

    private static String orNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
