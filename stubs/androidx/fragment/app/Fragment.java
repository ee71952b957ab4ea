// Stand-in for androidx.fragment.app.Fragment (AndroidX is not served here): only what
// app.text.StringUtils uses, which is the object's text form.
package androidx.fragment.app;

public class Fragment {
}
