/*
 * Shows a navigation menu in a bottom sheet and connects it to the NavController of the activity's
 * host_fragment, so picking an item navigates there. The binding is created in onCreate, so
 * onCreateView only returns its root. The controller is looked up in onViewCreated, after the view
 * exists.
 */
package cz.mivebex.tap.on.phone.display.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.databinding.FragmentNavigationBinding

class NavigationFragment : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentNavigationBinding
    private lateinit var controller: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentNavigationBinding.inflate(layoutInflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        controller = Navigation.findNavController(requireActivity(), R.id.host_fragment)

        // setupWithNavController navigates when an item is selected and keeps the checked item in
        // step with the current destination.
        NavigationUI.setupWithNavController(binding.navigation, controller)
    }
}
