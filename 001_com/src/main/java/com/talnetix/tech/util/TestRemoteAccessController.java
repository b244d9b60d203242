/*
 * JUnit 3 tests that drive RemoteAccessController against one phone book file: listing dial-up
 * devices, adding, reading and deleting phone book entries, and dialing and hanging up real
 * connections. Each phone book test first finds the first device whose type is "modem" and uses
 * its name and type for every entry. Result codes of 0 are treated as success and non-zero as
 * failure. Entries written by one test stay in the file, so later tests and later runs see them.
 */
package com.talnetix.tech.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the dial in accesss by phone book etc
 * The Rcons phone book has to be created first.
 */

public class TestRemoteAccessController extends TestCase
{

    RemoteAccessController controller;

    String PHONE_BOOK_LOCATION = "c:\\projects\\RemoteAccess\\tests\\rcons.pbk";

    public TestRemoteAccessController( String name )
    {
        super( name );
    }


    protected void setUp()
    {
        // JUnit calls setUp before each test method, so every test gets a new controller opened on
        // the same file.
        controller = new RemoteAccessController( PHONE_BOOK_LOCATION );
    }


    public static Test suite()
    {
        // The suite picks up every public test method of this class by reflection.
        return new TestSuite( TestRemoteAccessController.class );
    }
    

    public void testGetRASDevTypes()
    {
        String[] devTypes = controller.getRASDevTypes();
        boolean ok = false;
        for ( int k=0; k < devTypes.length; k++ )
        {
            if ( devTypes[ k ].equals( "modem" ) )
            {
                ok = true;
            }
        }
        // Passes only if at least one device exists and one of them has type "modem".
        assertTrue( devTypes.length > 0 );
        assertTrue( ok );
    }


    public void testGetRASDevNames()
    {
        String[] devNames = controller.getRASDevNames();
        String[] devTypes = controller.getRASDevTypes();
        for ( int k=0; k < devNames.length; k++ )
        {
        }
        assertTrue( devTypes.length > 0 );
        // Names and types are parallel arrays; the other tests index both with the same k, so
        // their lengths must match.
        assertTrue( devTypes.length == devNames.length );
    }


    public void testPhoneBookEntries()
    {
        String[] devNames = controller.getRASDevNames();
        String[] devTypes = controller.getRASDevTypes();
        int k;
        // Stops at the first modem; if there is none, k equals the array length and the next line
        // throws an index exception, which also fails the test.
        for ( k=0; k < devNames.length && ! devTypes[ k ].equals( "modem" ) ; k++ )
        {
            // find the first modem
        }
        assertTrue( devTypes[ k ].equals( "modem" ) );
        
        int result;
        
        // (byte) 129 wraps to 129 - 256 = -127, which is what the DNS check below expects; the
        // results of these two adds are not asserted.
        result = controller.addPhoneBookEntry( "TR1", 
                                               "0200000001",
                                               devNames[ k ],
                                               devTypes[ k ],
                                               (byte) 129,
                                               (byte) 2,
                                               (byte) 3, 
                                               (byte) 4 );
        // (byte) 144 wraps to 144 - 256 = -112.
        result = controller.addPhoneBookEntry( "TR2", 
                                               "0200000002",
                                               devNames[ k ],
                                               devTypes[ k ],
                                               (byte) 144,
                                               (byte) 8,
                                               (byte) 7, 
                                               (byte) 6 );
        String[] entryList = controller.getEntryList();
        // The entry list is expected in insertion order, TR1 then TR2.
        assertTrue( entryList[ 0 ].equals( "TR1" ) );
        assertTrue( entryList[ 1 ].equals( "TR2" ) );
        // One entry object is reused; each getPhoneBookEntry call fills it in and returns 0 when
        // the name is found.
        PhoneBookEntry bookEntry = new PhoneBookEntry();
        result = controller.getPhoneBookEntry( "TR1", bookEntry );
        assertTrue( result  == 0 );
        assertTrue( bookEntry.getPhoneNumber().equals( "0200000001") );
        assertTrue( bookEntry.getDeviceName().equals( devNames[ k ] ) );
        assertTrue( bookEntry.getDeviceType().equals( devTypes[ k ]) );
        assertTrue( bookEntry.getDNSAddr()[ 0 ] == -127 );
        assertTrue( bookEntry.getDNSAddr()[ 1 ] == 2 );
        assertTrue( bookEntry.getDNSAddr()[ 2 ] == 3 );
        assertTrue( bookEntry.getDNSAddr()[ 3 ] == 4 );
        
        result = controller.getPhoneBookEntry( "TR2", bookEntry );
        assertTrue( result  == 0 );
        assertTrue( bookEntry.getPhoneNumber().equals( "0200000002") );
        assertTrue( bookEntry.getDeviceName().equals( devNames[ k ] ) );
        assertTrue( bookEntry.getDeviceType().equals( devTypes[ k ]) );
        assertTrue( bookEntry.getDNSAddr()[ 0 ] == -112 );
        assertTrue( bookEntry.getDNSAddr()[ 1 ] == 8 );
        assertTrue( bookEntry.getDNSAddr()[ 2 ] == 7 );
        assertTrue( bookEntry.getDNSAddr()[ 3 ] == 6 );
       
        result = controller.deletePhoneBookEntry( "TR1" );
        assertTrue( result == 0 );
        // After deletion, looking up TR1 must return a non-zero code.
        result = controller.getPhoneBookEntry( "TR1", bookEntry );
        assertTrue( result != 0 );

        // Deleting TR1 must leave TR2 unchanged.
        result = controller.getPhoneBookEntry( "TR2", bookEntry );
        assertTrue( result  == 0 );
        assertTrue( bookEntry.getPhoneNumber().equals( "0200000002") );
        assertTrue( bookEntry.getDeviceName().equals( devNames[ k ] ) );
        assertTrue( bookEntry.getDeviceType().equals( devTypes[ k ]) );
        assertTrue( bookEntry.getDNSAddr()[ 0 ] == -112 );
        assertTrue( bookEntry.getDNSAddr()[ 1 ] == 8 );
        assertTrue( bookEntry.getDNSAddr()[ 2 ] == 7 );
        assertTrue( bookEntry.getDNSAddr()[ 3 ] == 6 );
        entryList = controller.getEntryList();
        assertTrue( entryList[ 0 ].equals( "TR2" ) );
        // Exactly one entry is left, so the phone book must hold no entries other than TR1 and
        // TR2.
        assertTrue( entryList.length == 1 );
        
        // Re-adding a deleted name must work and bring the count back to two.
        result = controller.addPhoneBookEntry( "TR1", 
                                               "0200000001",
                                               devNames[ k ],
                                               devTypes[ k ],
                                               (byte) 129,
                                               (byte) 2,
                                               (byte) 3, 
                                               (byte) 4 );

        entryList = controller.getEntryList();
        assertTrue( entryList.length == 2 );
        result = controller.getPhoneBookEntry( "TR1", bookEntry );
        assertTrue( result == 0 );
        assertTrue( bookEntry.getPhoneNumber().equals( "0200000001") );
        assertTrue( bookEntry.getDeviceName().equals( devNames[ k ] ) );
        assertTrue( bookEntry.getDeviceType().equals( devTypes[ k ]) );
        assertTrue( bookEntry.getDNSAddr()[ 0 ] == -127 );
        assertTrue( bookEntry.getDNSAddr()[ 1 ] == 2 );
        assertTrue( bookEntry.getDNSAddr()[ 2 ] == 3 );
        assertTrue( bookEntry.getDNSAddr()[ 3 ] == 4 );
        
        result = controller.getPhoneBookEntry( "TR2", bookEntry );
        assertTrue( result  == 0 );
        assertTrue( bookEntry.getPhoneNumber().equals( "0200000002") );
        assertTrue( bookEntry.getDeviceName().equals( devNames[ k ] ) );
        assertTrue( bookEntry.getDeviceType().equals( devTypes[ k ]) );
        assertTrue( bookEntry.getDNSAddr()[ 0 ] == -112 );
        assertTrue( bookEntry.getDNSAddr()[ 1 ] == 8 );
        assertTrue( bookEntry.getDNSAddr()[ 2 ] == 7 );
        assertTrue( bookEntry.getDNSAddr()[ 3 ] == 6 );
    }


    public void testDialAndHangUp()
    {
        // Removes any TR1 left over from earlier tests or runs so the add below can be asserted to
        // succeed; the delete's own result is ignored.
        controller.deletePhoneBookEntry( "TR1" );
        String[] devNames = controller.getRASDevNames();
        String[] devTypes = controller.getRASDevTypes();
        int k;
        for ( k=0; k < devNames.length && ! devTypes[ k ].equals( "modem" ) ; k++ )
        {
            // find the first modem
        }
        assertTrue( devTypes[ k ].equals( "modem" ) );
        
        int result;
        // (byte) 130 wraps to -126.
        result = controller.addPhoneBookEntry( "TR1", 
                                               "0200000100",
                                               devNames[ k ],
                                               devTypes[ k ],
                                               (byte) 130,
                                               (byte) 102,
                                               (byte) 2, 
                                               (byte) 15 );
        assertTrue( result == 0 );
        
        // Really dials the number with these credentials; 0 means the connection came up.
        result = controller.dialPhoneBookEntry( "TR1", "test-user", "test-password" );
        assertTrue( result == 0 );
        System.out.println( "Enjoy a time of connection" );
        try
        {
            // Holds the connection for ten seconds; an interrupted sleep is ignored and the test
            // goes on.
            Thread.sleep( 10*1000 );
        }
        catch ( Exception e )
        {
            
        }
        System.out.println( "Thats enough!" );
        // hangUpConnection takes no entry name, so it ends whichever connection the controller has
        // open.
        result = controller.hangUpConnection();
        assertTrue( result == 0 );

        // fail the login
        result = controller.dialPhoneBookEntry( "TR1", "test-user", "wrong-password" );
        // The controller is expected to return 691 when the login is rejected.
        assertTrue( result == 691 );
        System.out.println( result );
        
        // TR2 uses the same number, device and DNS bytes as TR1, so the test checks that a second
        // entry dials the same way.
        result = controller.addPhoneBookEntry( "TR2", 
                "0200000100",
                devNames[ k ],
                devTypes[ k ],
                (byte) 130,
                (byte) 102,
                (byte) 2, 
                (byte) 15 );
        assertTrue( result == 0 );
        result = controller.dialPhoneBookEntry( "TR2", "test-user", "test-password" );
        assertTrue( result == 0 );
        System.out.println( "Enjoy a time of connection" );
        
        try
        {
            Thread.sleep( 10*1000 );
        }
        catch ( Exception e )
        {
            
        }
        System.out.println( "Thats enough!" );
        result = controller.hangUpConnection();
        assertTrue( result == 0 );

        // Dials TR2 again right after hanging up, checking that a redial on the same entry
        // succeeds.
        result = controller.dialPhoneBookEntry( "TR2", "test-user", "test-password" );
        assertTrue( result == 0 );
        System.out.println( "Enjoy a time of connection" );
        try
        {
            Thread.sleep( 10*1000 );
        }
        catch ( Exception e )
        {
            
        }
        System.out.println( "Thats enough!" );
        result = controller.hangUpConnection();
        assertTrue( result == 0 );
    }

    
    public static void main( String[] args )
    {
        // Runs the whole class in the text runner, printing results to the console.
        TestRunner.run( TestRemoteAccessController.class );
    }

}
