/*
 * Casino host activity: inflates its view-binding layout in onCreate and tells CommonMainActivity
 * which navigation host and which destination id hold the web view.
 */
package mx.selnelin.casino

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.findNavController
import mx.selnelin.casino.databinding.CasinoActivityMainBinding
import mx.selnelin.common.CommonMainActivity

class CasinoMainActivity : CommonMainActivity() {

    private lateinit var binding: CasinoActivityMainBinding

    override val webViewFragmentId = R.id.WebViewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CasinoActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Looked up on every access, so it only works after setContentView has attached the nav host.
     */
    override val navController: NavController
        get() = findNavController(R.id.nav_host_fragment_content_main)
}
