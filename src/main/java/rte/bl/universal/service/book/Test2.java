/*
 * Shows that static s counts every construction across instances, so main prints 1, 2, 2, while
 * each instance's own i stays 1.
 */
package rte.bl.universal.service.book;

class Test2 {

    int i;
    static int s;

    public Test2() {
        i++;
        s++;
    }

    public static void main(String[] args) {

        int a ;
        int b ;

        Test2 t2 = new Test2();

        System.out.println(t2.s);

        Test2 t2b = new Test2();        
        System.out.println(t2b.s);

        System.out.println(t2.s);

        a = 5;
        b = 1;
        
        System.out.println("a = "+a+" b = "+b);
    }
        
}
