/*
 * An empty fragment that inherits the inflater and layout helpers of BaseFragment unchanged.
 */
import es.renvara.android.amysql.BaseFragment;

public class NewSchemaFragment extends BaseFragment {
}
