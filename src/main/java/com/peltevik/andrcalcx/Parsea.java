package com.peltevik.andrcalcx;

/**
 * Class to parse a math expression and evaluate it to a double value.
 */

public class Parsea {

    int max,nerror;       // maximum length and error code
    String pl;          // mathematical expression to analyze
    int ipl;            // position inside mathematical expression
    double xpar;            // X parameter (xvariable you may say)
    double ypar;            // Y parameter used by some functions
    double apar;            // Double parameter used by some functions
    double tpar;            // Double parameter used by some functions
    double upar;            // Double parameter used by some functions
    double rpar;            // Double parameter used by some functions
    double alfapar;         // Double parameter used by some functions


    // constructor
    public Parsea() {
        ipl = 0;
        pl = "";
        nerror = 0;
    }

    // main method to parse a mathematical expression string in a double value
    // evaluates X, Y, the memories M0-M12 and the most usual math functions
    // when esta is true only the first term is evaluated (used for the exponent of ^)

    public double mpars(boolean esta) {
        // Recursive descent over pl with one shared cursor, ipl: each nested call resumes where
        // the last one stopped. A call ends by consuming the ')' or ',' that closes it, so a
        // three-argument function calls mpars(false) three times in order. acumu holds the current
        // product term, mknumber the sum of finished terms, and flagop says how the next term
        // joins them.
        int i,j;
        double e,h,l,s,mknumber,acumu,f1,f2,f3;
        char opera,lasop;
        int flagop;
        int oper;
        acumu=0.0;

        // Once nerror is set, every call returns 0, nested or later. Nothing here clears nerror or
        // ipl, so both must be reset before a new expression.
        if (nerror>0) return 0;

        max=pl.length(); // maximum length of mathematical expression string
        mknumber=0;              // the number encountered
        lasop='+';               // assume the default operation of the first number found is addition
        oper=0;                  // 0 if there has not been one operation so far, otherwise 1
        flagop=0;                // flag of operations with priority active = 0

        parse:
        while (ipl < max-2) { // main loop
          do { // one token per pass, continue ends the token
            while (ipl < max && pl.charAt(ipl) == ' ') ipl++;
            if (ipl >= max-1) break parse;

            if (pl.charAt(ipl)>='0' && pl.charAt(ipl)<='9' || pl.charAt(ipl)=='.') { // it is a number?
                // 'E' is taken into the number and a '-' is allowed right after it, so 2.5E-3
                // reads as 0.0025. A malformed run such as 1..2 sets nerror 1.
                i=ipl;
                while (ipl < max && (pl.charAt(ipl)>='0' && pl.charAt(ipl)<='9' || pl.charAt(ipl)=='.' || pl.charAt(ipl)=='E')) ipl++;
                if (pl.charAt(ipl-1)=='E') { // is in scientific notation?
                    if (pl.charAt(ipl)=='-') ipl++;
                    while (ipl < max && (pl.charAt(ipl)>='0' && pl.charAt(ipl)<='9' || pl.charAt(ipl)=='.')) ipl++;
                }

                e=0;
                try {
                    e=Double.parseDouble(pl.substring(i,ipl));
                }
                catch (NumberFormatException er) {
                    nerror=1;
                    return 0.0;
                }

                acumu=mparsoper(e,acumu,lasop); // this function takes two operands and operate based on the operator

                while (ipl < max && pl.charAt(ipl)==' ') ipl++;
                if (ipl >= max) break parse;

                continue;
            }

            // In degree mode pi stands for 180, so sin(pi) is the sine of 180 degrees in either
            // mode.
            if (pl.substring(ipl,ipl+1).equals("π")) // is it pi character
            {
                ipl++;
                acumu=mparsoper(AndrCalcx.esdeg?180:Math.PI,acumu,lasop);

                continue;
            }

            if (pl.substring(ipl,ipl+2).equals("pi")) // is it pi text ?
            {
                ipl=ipl+2;
                acumu=mparsoper(AndrCalcx.esdeg?180:Math.PI,acumu,lasop);

                continue;
            }

            if (pl.charAt(ipl)=='x') // "x" variable = xpar
            {
                ipl++;
                acumu=mparsoper(xpar,acumu,lasop);

                continue;
            }

            if (pl.charAt(ipl)=='X') // "X" variable = xpar
            {
                ipl++;
                acumu=mparsoper(xpar,acumu,lasop);

                continue;
            }

            if (pl.charAt(ipl)=='y') // "y" variable = ypar
            {
                ipl++;
                acumu=mparsoper(ypar,acumu,lasop);

                continue;
            }

            if (pl.charAt(ipl)=='Y') // "Y" variable = ypar
            {
                ipl++;
                acumu=mparsoper(ypar,acumu,lasop);

                continue;
            }

            // Loan, years and annual percent rate; years become months and the rate becomes
            // monthly. mh(100000,30,6) uses 360 months at 0.5% and gives about 599.55.
            if (pl.substring(ipl,ipl+3).equals("mh(")) // monthly mortgage payment function
            {
                ipl=ipl+3;
                f1=mpars(false); // loan
                f2=mpars(false)*12.0;  // period
                f3=mpars(false)/12.0;  // interest rate
                acumu=mparsoper(f1*f3/100.0/(1.0-Math.pow(1.0+f3/100.0,-f2)),acumu,lasop);

                continue;
            }

            // si(1000,2,5) = 1000 + 5/100*1000*2 = 1100.
            if (pl.substring(ipl,ipl+3).equals("si(")) // simple interest function
            {
                ipl=ipl+3;
                f1=mpars(false); // base
                f2=mpars(false); // time
                f3=mpars(false); // interest rate
                acumu=mparsoper(f1+f3/100.0*f1*f2,acumu,lasop);

                continue;
            }

            // ci(1000,2,10) = 1000*1.1^2 = 1210.
            if (pl.substring(ipl,ipl+3).equals("ci(")) // compound interest function
            {
                ipl=ipl+3;
                f1=mpars(false); // base
                f2=mpars(false); // time
                f3=mpars(false); // interest rate
                acumu=mparsoper(f1*Math.pow(1.0+f3/100.0,f2),acumu,lasop);

                continue;
            }

            // The rate is a percent per period. pv(100,2,10) = 100*(10 - 1/(0.1*1.21)) ≈ 173.55. A
            // zero rate divides by zero.
            if (pl.substring(ipl,ipl+3).equals("pv(")) // present value function
            {
                ipl=ipl+3;
                f1=mpars(false); // payment
                f2=mpars(false); // periods
                f3=mpars(false)/100.0;  // interest rate
                acumu=mparsoper(f1*(1.0/f3 - 1.0/(f3*Math.pow(f3+1.0,f2))),acumu,lasop);

                continue;
            }

            // fv(100,2,10) = 100*(1.21/0.1 - 1/0.1) = 210.
            if (pl.substring(ipl,ipl+3).equals("fv(")) // future value function
            {
                ipl=ipl+3;
                f1=mpars(false); // payment
                f2=mpars(false); // periods
                f3=mpars(false)/100.0; // interest rate
                acumu=mparsoper(f1*(Math.pow(f3+1.0,f2)/f3-1.0/f3),acumu,lasop);

                continue;
            }

            if (pl.substring(ipl,ipl+5).equals("cagr(")) // compound annual growth rate function
            {
                ipl=ipl+5;
                f1=mpars(false); // initial value
                f2=mpars(false); // final value
                f3=mpars(false); // periods
                // The percentage is cut, not rounded, to two decimals: 7.1899% gives 7.18.
                acumu=mparsoper(((int)((Math.pow(f2/f1,1.0/f3)-1.0)*100.0*100.0))/100.0,acumu,lasop);

                continue;
            }

            if (pl.substring(ipl,ipl+3).equals("lr(")) // linear regression function
            {
                ipl=ipl+3;
                f1=mpars(false); // xvariable
                f2=mpars(false); // a - acumu
                f3=mpars(false); // b
                acumu=mparsoper((f1+f2)/f3,acumu,lasop);

                continue;
            }

            if (pl.substring(ipl,ipl+4).equals("mod(")) // module function " a, b"
            {
                ipl=ipl+4;
                f1=mpars(false); // numerator
                f2=mpars(false); // divisor
                // This is a truncating remainder with the sign of the numerator, so mod(-7,3) =
                // -1. mod(7,0) returns 7, because the int of an infinite quotient times 0 is 0.
                acumu=mparsoper(f1-f2*(int)(f1/f2),acumu,lasop);

                continue;
            }

            // Reads up to 80 comma-separated values. Each mpars call consumes its ',' or ')', so a
            // ')' just before ipl marks the last one. nmathmem ends as the index of the last
            // value, not the count.
            if (pl.subSequence(ipl,ipl+5).equals("Mdat(")) // Mdat Function, stores the values in mathmem
            {
                ipl=ipl+5;
                AndrCalcx.nmathmem=0;
                for (i=0; i<80; i++)
                {
                    AndrCalcx.mathmem[i]=mpars(false);
                    AndrCalcx.nmathmem++;
                    if (pl.charAt(ipl-1)==')') break;
                }
                AndrCalcx.nmathmem=AndrCalcx.nmathmem-1;
                // The call's value is the count of values. It is assigned to acumu directly rather
                // than combined through lasop.
                acumu=AndrCalcx.nmathmem+1;

                continue;
            }

            // Must stay after Mdat(. One or two digits follow M; two are taken when the second
            // character is a digit, so M12 is memory 12 and M1x is memory 1. A non-digit after M
            // leaves h at 0, so memory 0 is read and that character is still consumed.
            if (pl.charAt(ipl)=='M') // M memories functions encountered  assume number of two digits for mem  Mxx
            {
                ++ipl;
                if (pl.charAt(ipl+1)>='0' && pl.charAt(ipl+1)<='9')
                {
                    h=0;
                    try {
                        h=Double.parseDouble(pl.substring(ipl,ipl+2));
                    }
                    catch (NumberFormatException er) {
                    }
                    ipl=ipl+2;
                }
                else // assume number of only one digit Mx
                {
                    h=0;
                    try {
                        h=Double.parseDouble(pl.substring(ipl,ipl+1)); // retrives the number of the memory h
                    }
                    catch (NumberFormatException er) {
                    }
                    ipl++;
                }

                l=0.0;
                // Numbers 13 to 99, and memory text that does not parse, give 0.
                if (!(h<0.0 || h>12.0)) // ensure value is between 0 and 12
                {
                    try {
                        l=Double.parseDouble(AndrCalcx.mmem[(int)h]);
                    }
                    catch (NumberFormatException er) {
                    }
                }

                acumu=mparsoper(l,acumu,lasop);

                continue;
            }

           if (pl.subSequence(ipl,ipl+4).equals("abs(")) // abs function
           {
               ipl=ipl+4;
               acumu=mparsoper(Math.abs(mpars(false)),acumu,lasop);

               continue;
           }


           if (pl.subSequence(ipl,ipl+6).equals("asinh(")) // arsinh function
           {
               ipl=ipl+6;
               s=mpars(false);
               h=Math.log(s+Math.sqrt(s*s+1.0));
               if (AndrCalcx.esdeg) h=h*180.0/Math.PI;
               acumu=mparsoper(h,acumu,lasop);

               continue;
           }

            if (pl.subSequence(ipl,ipl+5).equals("asin(")) // arsin function
            {
                ipl=ipl+5;
                h=Math.asin(mpars(false));
                if (AndrCalcx.esdeg) h=h*180.0/Math.PI;
                acumu=mparsoper(h,acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+6).equals("acosh(")) // arccosh function
            {
                ipl=ipl+6;
                s=mpars(false);
                // Defined for s >= 1; below that the square root gives NaN. When esdeg is set, the
                // results of these inverse functions, hyperbolic ones included, are turned into
                // degrees.
                h=Math.log(Math.sqrt((s+1.0)/2.0)+Math.sqrt((s-1.0)/2.0))*2.0;
                if (AndrCalcx.esdeg) h=h*180.0/Math.PI;
                acumu=mparsoper(h,acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("acos(")) // arccos function
            {
                ipl=ipl+5;
                h=Math.acos(mpars(false));
                if (AndrCalcx.esdeg) h=h*180.0/Math.PI;
                acumu=mparsoper(h,acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+6).equals("atanh(")) // arctanh function
            {
                ipl=ipl+6;
                s=mpars(false);
                // Defined for |s| < 1; at ±1 one logarithm is infinite.
                h=(Math.log(s+1.0)-Math.log(1.0-s))/2.0;
                if (AndrCalcx.esdeg) h=h*180.0/Math.PI;
                acumu=mparsoper(h,acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("atan(")) // arctan function
            {
                ipl=ipl+5;
                h=Math.atan(mpars(false));
                if (AndrCalcx.esdeg) h=h*180.0/Math.PI;
                acumu=mparsoper(h,acumu,lasop);

                continue;
            }

            // These read emem[0..nemem]; nemem is the last index, set by Edat.
            if (pl.subSequence(ipl,ipl+6).equals("avx2()")) // average ², EMEM[] squared
            {
                ipl=ipl+6;
                acumu=mparsoper(mmedia2(0,AndrCalcx.nemem),acumu,lasop);
                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("avx()")) // average EMEM[] average
            {
                ipl=ipl+5;
                acumu=mparsoper(mmedia(0,AndrCalcx.nemem),acumu,lasop);
                continue;
            }

            if (pl.subSequence(ipl,ipl+7).equals("sumx2()")) // summation EMEM[]²
            {
                ipl=ipl+7;
                acumu=mparsoper(suma2(0,AndrCalcx.nemem),acumu,lasop);
                continue;
            }

            if (pl.subSequence(ipl,ipl+6).equals("sumx()")) // summation EMEM[]
            {
                ipl=ipl+6;
                acumu=mparsoper(suma(0,AndrCalcx.nemem),acumu,lasop);
                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("σn1()")) // standard deviation n-1
            {
                ipl=ipl+5;
                acumu=mparsoper(desvn1(0,AndrCalcx.nemem),acumu,lasop);
                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("σn()")) // standard deviation n
            {
                ipl=ipl+4;
                acumu=mparsoper(desvn(0,AndrCalcx.nemem),acumu,lasop);
                continue;
            }

            // Up to 40 values, following the same rules as Mdat: nemem ends as the last index and
            // the call's value is the count.
            if (pl.subSequence(ipl,ipl+5).equals("Edat(")) // Edat Function
            {
                ipl=ipl+5;
                AndrCalcx.nemem=0;
                for (i=0; i<40; i++)
                {
                    AndrCalcx.emem[i]=mpars(false);
                    AndrCalcx.nemem++;
                    if (pl.charAt(ipl-1)==')') break;
                }
                AndrCalcx.nemem=AndrCalcx.nemem-1;
                acumu=AndrCalcx.nemem+1;

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("gcd()")) // greatest common divisor of the Gdat values
            {
                ipl=ipl+5;
                acumu=mparsoper(AndrCalcx.mgcd(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("lcm()")) // least common multiple of the Gdat values
            {
                ipl=ipl+5;
                acumu=mparsoper(AndrCalcx.mlcmnuevo(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("max()")) // max Function
            {
                ipl=ipl+5;
                acumu=mparsoper(AndrCalcx.mmax(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("min()")) // min function
            {
                ipl=ipl+5;
                acumu=mparsoper(AndrCalcx.mmin(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("ap()")) // area poly
            {
                ipl=ipl+4;
                acumu=mparsoper(areapoly(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("pp()")) // perimeter poly
            {
                ipl=ipl+4;
                acumu=mparsoper(peripoly(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("cp()")) // geometric center poly
            {
                ipl=ipl+4;
                acumu=mparsoper(centerpoly(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("angp(")) // angle poly
            {
                ipl=ipl+5;
                // The argument is truncated to int; vertices count from 0.
                acumu=mparsoper(angpoly((int)(mpars(false))),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("dp()"))
            {
                ipl=ipl+4;
                acumu=mparsoper(0.0,acumu,lasop);

                continue;
            }

            // Must stay after every function name beginning with 'a' (abs, asin, acos, atan, avx,
            // ap, angp and the hyperbolic ones), or those would be read as the parameter a.
            if (pl.charAt(ipl)=='a') // a parameter
            {
                ++ipl;
                acumu=mparsoper(apar,acumu,lasop);
                continue;
            }

            if (pl.charAt(ipl)=='α') // alpha parameter
            {
                ++ipl;
                acumu=mparsoper(alfapar,acumu,lasop);
                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("tan(")) // tangent function
            {
                ipl=ipl+4;
                acumu=mparsoper(AndrCalcx.esdeg?Math.tan(mpars(false)*Math.PI/180.0):Math.tan(mpars(false)),acumu,lasop);

                continue;
            }

           if (pl.subSequence(ipl,ipl+5).equals("tanh(")) // hyperbolic tangent function
           {
               ipl=ipl+5;
               // When esdeg is set, the hyperbolic functions also take their argument in degrees.
               acumu=mparsoper(AndrCalcx.esdeg?Math.tanh(mpars(false)*Math.PI/180.0):Math.tanh(mpars(false)),acumu,lasop);

               continue;
           }

            if (pl.subSequence(ipl,ipl+4).equals("tp0(")) // point where the second difference changes sign, valid for X only
            {
                ipl=ipl+4;
                // These searches reassign xpar while they scan. They are refused with nerror 23
                // whenever a graph mode flag is set.
                if (AndrCalcx.esgraf || AndrCalcx.esgraf3d || AndrCalcx.esgraf3desf)
                {
                    nerror=23;
                    AndrCalcx.c1.setText("#Error# df0 only with X");
                    return 0.0;
                }
                acumu=mparsoper(mtp0(),acumu,lasop);
                if (nerror==501) return 0.0;

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("dy0(")) // difference of the expression between X+dX and X
            {
                ipl=ipl+4;
                acumu=mparsoper(mdy0(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("vy0(")) // value of the expression at the given X
            {
                ipl=ipl+4;

                // xpar keeps this value after the call. The second argument is parsed once, with
                // this value.
                xpar=mpars(false); // return value of vx0=X
                acumu=mparsoper(mpars(false),acumu,lasop);

                continue;
            }

            // Must stay after tan(, tanh( and tp0( for the same reason.
            if (pl.charAt(ipl)=='t') // t parameter
            {
                ++ipl;
                acumu=mparsoper(tpar,acumu,lasop);
                continue;
            }

            if (pl.charAt(ipl)=='u') // u parameter
            {
                ++ipl;
                acumu=mparsoper(upar,acumu,lasop);
                continue;
            }

            if (pl.charAt(ipl)=='+') // plus detected
            {
                ++ipl;
                lasop='+';
                // + closes the current term: the finished terms are folded into mknumber and acumu
                // restarts at 0.
                if (oper==1) mknumber=mparsoper(mknumber,acumu,(char)flagop);
                else mknumber=acumu;
                flagop='+';
                oper=1;
                acumu=0;

                continue;
            }

            if (pl.charAt(ipl)=='-') // it is a minus sign
            {
                // A minus right after a comparison, & or | is refused; a negative operand there
                // must be in parentheses.
                if (lasop=='>' || lasop=='<' || lasop=='=' || lasop=='&' || lasop=='|')
                {
                    nerror=20140617;
                    AndrCalcx.c1.setText("See Constraints: > -5 use > (-5) instead");
                    return 0.0;
                }
                // Only a minus written directly after * or /, with no space, is a sign. It negates
                // the next term alone, so 2*-3^2 gives 2*(-9) = -18.
                if (ipl>0 && (pl.charAt(ipl-1)=='*' || pl.charAt(ipl-1)=='/')) // sign of the next operand, as in 2*-3
                {
                    ++ipl;
                    acumu=mparsoper(-mpars(true),acumu,lasop);

                    continue;
                }
                ++ipl;
                lasop='-';
                if (oper==1) mknumber=mparsoper(mknumber,acumu,(char)flagop);
                else mknumber=acumu;
                // The sign is already in acumu through lasop '-' (0 minus the operand), so the
                // term joins with '+'. In 5-2*3, mknumber is 5 and the term is -6, total -1.
                flagop='+';
                oper=1;
                acumu=0;

                continue;
            }

            if (pl.charAt(ipl)=='*') // it is a product
            {
                lasop='*';
                ++ipl;

                continue;
            }

            if (pl.charAt(ipl)=='/') // it is a division
            {
                lasop='/';
                ++ipl;

                continue;
            }

            if (pl.charAt(ipl)=='(') // open parenthesis detected
            {
                ++ipl;
                acumu=mparsoper(mpars(false),acumu,lasop);
                continue;
            }

            // The last term is folded in and the ')' or ',' consumed; control then goes back to
            // the function or bracket that opened this call.
            if (pl.charAt(ipl)==')' || pl.charAt(ipl)==',') //  close parentheses or comma detected let's ret that acu
            {
                if (oper==1) mknumber=mparsoper(mknumber,acumu,(char)flagop);
                else mknumber=acumu;
                ++ipl;
                acumu=mknumber;
                return acumu;
            }

            if (pl.subSequence(ipl,ipl+4).equals("sin(")) // sine function
            {
                ipl=ipl+4;
                acumu=mparsoper(AndrCalcx.esdeg?Math.sin(mpars(false)*Math.PI/180.0):Math.sin(mpars(false)),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("sinh(")) // hyperbolic sine function
            {
                ipl=ipl+5;
                acumu=mparsoper(AndrCalcx.esdeg?Math.sinh(mpars(false)*Math.PI/180.0):Math.sinh(mpars(false)),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("cos(")) // cosine function
            {
                ipl=ipl+4;
                acumu=mparsoper(AndrCalcx.esdeg?Math.cos(mpars(false)*Math.PI/180.0):Math.cos(mpars(false)),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("cosh(")) // hyperbolic cosine function
            {
                ipl=ipl+5;
                acumu=mparsoper(AndrCalcx.esdeg?Math.cosh(mpars(false)*Math.PI/180.0):Math.cosh(mpars(false)),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("exp(")) // exponential function
            {
                ipl=ipl+4;
                acumu=mparsoper(Math.exp(mpars(false)),acumu,lasop);

                continue;
            }

            // Must stay after exp(, which starts with the same letter.
            if (pl.charAt(ipl)=='e') // exponential 'e'
            {
                ++ipl;
                acumu=mparsoper(Math.exp(1.0),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("log(")) // log10
            {
                ipl=ipl+4;
                acumu=mparsoper(Math.log10(mpars(false)),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+3).equals("ln(")) // ln, logaritmo natural
            {
                ipl=ipl+3;
                acumu=mparsoper(Math.log(mpars(false)),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("sqrt(")) // square root
            {
                ipl=ipl+5;
                acumu=mparsoper(Math.sqrt(mpars(false)),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+5).equals("rand(")) // random
            {
                // The extra character skipped is the ')' of rand(), which takes no argument.
                ipl=ipl+6;
                acumu=mparsoper(Math.random(),acumu,lasop);

                continue;
            }

            // these methods are valid only with X variable for graphics

            if (pl.subSequence(ipl,ipl+5).equals("root(")) // X = 0
            {
                ipl=ipl+5;
                if (AndrCalcx.esgraf || AndrCalcx.esgraf3d || AndrCalcx.esgraf3desf)
                {
                    nerror=22;
                    AndrCalcx.c1.setText("#Error# root only with X");
                    return 0.0;
                }
                acumu=mparsoper(mraices(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("df0(")) // point where the derivative is zero, valid for X graphics only
            {
                ipl=ipl+4;
                if (AndrCalcx.esgraf || AndrCalcx.esgraf3d || AndrCalcx.esgraf3desf)
                {
                    nerror=23;
                    AndrCalcx.c1.setText("#Error# df0 only with X");
                    return 0.0;
                }
                acumu=mparsoper(mdf0(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+4).equals("slp(")) // slope at a point, valid for X graphics only
            {
                ipl=ipl+4;
                if (AndrCalcx.esgraf || AndrCalcx.esgraf3d || AndrCalcx.esgraf3desf)
                {
                    nerror=23;
                    AndrCalcx.c1.setText("#Error# slp only with X");
                    return 0.0;
                }
                acumu=mparsoper(mslp(),acumu,lasop);

                continue;
            }

            // Must stay after root( and rand(.
            if (pl.charAt(ipl)=='r') // r parameter
            {
                ++ipl;
                acumu=mparsoper(rpar,acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+2).equals("∫(")) // the integral simpson
            {
                ipl=ipl+2;
                if (AndrCalcx.esgraf || AndrCalcx.esgraf3d || AndrCalcx.esgraf3desf)
                {
                    nerror=21;
                    AndrCalcx.c1.setText("#Error# Integrate only with X");
                    return 0.0;
                }
                acumu=mparsoper(integralsimpson(),acumu,lasop);

                continue;
            }

            if (pl.subSequence(ipl,ipl+3).equals("lc(")) // lenght of a line beween xmin and xmax us the mpars as an expression
            {
                ipl=ipl+3;
                if (AndrCalcx.esgraf || AndrCalcx.esgraf3d || AndrCalcx.esgraf3desf)
                {
                    nerror=22;
                    AndrCalcx.c1.setText("#Error# length of a curve only with X");
                    return 0.0;
                }
                acumu=mparsoper(lcurva(),acumu,lasop);

                continue;
            }

            // new functions for Android Calculus

            if (pl.subSequence(ipl,ipl+5).equals("Gdat(")) // stores up to 40 integers for gcd and lcm
            {
                ipl=ipl+5;
                AndrCalcx.ngcd=0;
                for (i=0; i<40; i++)
                {
                    // Values are truncated to int and anything below 1 is stored as 1. ngcd
                    // follows the same last-index rule as Mdat.
                    j=(int) mpars(false);
                    if (j<1) j=1;
                    AndrCalcx.vgcd[i]=j;
                    AndrCalcx.ngcd++;
                    if (pl.charAt(ipl-1)==')') break;
                }
                AndrCalcx.ngcd=AndrCalcx.ngcd-1;
                acumu=AndrCalcx.ngcd+1;

                continue;
            }

           // second topic Aditional functions

             if (pl.subSequence(ipl,ipl+4).equals("pow(")) // exponential function f(x)pow(x,y)
             {
                ipl=ipl+4;
                acumu=mparsoper(Math.pow(mpars(false),mpars(false)),acumu,lasop);

                continue;
             }

             if (pl.subSequence(ipl,ipl+3).equals("if(")) // if function if(a,b,c) -> if a positive b else c
             {
                ipl=ipl+3;
                f1=mpars(false); // getts the first value expr 1
                f2=mpars(false); // expr 2
                f3=mpars(false); // expr 3
                if (f1>0) acumu=mparsoper(f2,acumu,lasop); // if expr 1 is true assign expr 2 to acu
                else acumu=mparsoper(f3,acumu,lasop);   // else assign expr 3 to acum

                continue;
             }

             // A comparison applies to the current product term only: 1+2>2 tests 2>2 and gives
             // 1+0 = 1. A following '=' is consumed and ignored, so >= tests as > and == as =.
             if (pl.charAt(ipl)=='>' || pl.charAt(ipl)=='<' || pl.charAt(ipl)=='=') // if flow conditionals
             {
                 opera=pl.charAt(ipl); // gets operator
                 ipl++;
                 if (pl.charAt(ipl)=='=') ipl++;
                 lasop=opera; // next operation > it will be executed
                 continue;
             }

             // & and | close the term like +. With 0/1 operands, as comparisons give, product > 0
             // acts as AND and sum > 0 acts as OR.
             if (pl.charAt(ipl)=='&') // if flow conditionals
             {
                 ipl++;
                 if (oper==1) mknumber=mparsoper(mknumber,acumu,(char)flagop);
                 else mknumber=acumu;
                 lasop='+';
                 flagop='&';
                 oper=1;
                 acumu=0;
                 continue;
             }

             if (pl.charAt(ipl)=='|') // if flow conditionals
             {
                 ipl++;
                 if (oper==1) mknumber=mparsoper(mknumber,acumu,(char)flagop);
                 else mknumber=acumu;
                 lasop='+';
                 flagop='|';
                 oper=1;
                 acumu=0;
                 continue;
             }

            // must be last: an unknown printable character is a syntax error
            if (ipl < max && pl.charAt(ipl) >= ' ')
            {
                nerror=1;
                return 0.0;
            }
          } while (false);

          // With esta set, only one token and its postfix ! or ^ are evaluated. A term such as
          // 2^3*4 therefore has exponent 3 and gives 8*4 = 32.
          if (esta) return acumu;

        }


        // At the end of the text the last term is folded into the sum of the earlier ones.
        if (oper==1) {
            acumu=mparsoper(mknumber,acumu,(char)flagop);
        }

        return acumu;  // the result

    }


    // main parser operations method
    public double mparsoper(double operand1, double acumu, char thelasop) {

        // EXPONENTIATION & FACTORIAL to operand1 first then just after the operation x + a^2...
        if (ipl<max-1)
        {
            // A postfix ! or ^ is applied to operand1 before it is combined through thelasop, so
            // both bind tighter than * and /. A ! followed by ^ sets nerror 601.
            if (pl.charAt(ipl)=='!') // factorial
            {
                ipl++;
                if (pl.charAt(ipl)=='^')
                {
                    ipl++;
                    nerror=601;
                    return 0.0;
                }
                operand1=factorial(operand1);

            }
            else if (pl.charAt(ipl)=='^')
            {
                ipl++;
                // A minus right after ^ sets nerror 602; a negative exponent has to be written as
                // 2^(-1).
                if (pl.charAt(ipl)=='-')
                {
                    ipl++;
                    nerror=602;
                    return 0.0;
                }
                // The exponent is a single term read with esta, and it may carry its own ^, so
                // 2^3^2 groups from the right as 2^9 = 512.
                operand1=Math.pow(operand1,mpars(true));
            }
        }

        if (thelasop=='+') acumu=acumu+operand1;
        else if (thelasop=='-') acumu=acumu-operand1;
        else if (thelasop=='*') acumu=acumu*operand1;
        else if (thelasop=='/') acumu=acumu/operand1;
        else if (thelasop=='<') {
            // Comparisons and logic yield 1 or 0, and = compares the doubles exactly.
            if (acumu<operand1) acumu=1;
            else acumu=0;
        }
        else if (thelasop=='>') {
            if (acumu>operand1) acumu=1;
            else acumu=0;
        }
        else if (thelasop=='=') {
            if (acumu==operand1) acumu=1;
            else acumu=0;
        }
        else if (thelasop=='|') {
            if ((acumu+operand1)>0) acumu=1;
            else acumu=0;
        }
        else if (thelasop=='&') {
            if ((acumu*operand1)>0) acumu=1;
            else acumu=0;
        }

        return acumu;
    }

    /**
     * Negative input gives 0. A non-integer goes through gamma(n+1), and an integer is multiplied
     * out, so 0! = 1 and 5! = 120. Above 170 the product overflows to Infinity.
     */
    public double factorial(double operand)
    {
        double k,m;

        k=1.0;
        if (operand<0.0) return 0;
        if ((int)(operand)!=operand) return fastgamma2(operand+1.0);
        for (m=operand; m>1; m--)
        {
            k=k*m;
        }

        return k;
    }


    // gamma function approximation of a real value
    public double fastgamma2(double t)
    {
        // Up to 1 a rational approximation is used; above 1, the Stirling series scaled by a
        // polynomial in u = 1/t.
        double u;

        if (t<=1.0)
        {
            // rational approximation for small values
            return (t*(1.2914249266710584e6*t+407735.9853009213)+6.695695858330677e6)
                    /(t*(((t*317457.36715259263-2.8939164241345306e6)*t+4.275716961028616e6)*t+6.69558099277749e6)+1.0);
        }

        // Stirling series
        u=1.0/t;
        return Math.exp(-t)*Math.pow(t,t-0.5)*Math.sqrt(Math.PI*2.0)*(u*(((((((((7.204895416020011e-05*u
                +0.0008394987206720873)*u-5.171790908260592e-05)*u-0.0005921664373536939)*u
                +6.972813758365857e-05)*u+0.0007840392217200666)*u-0.00022947209362139917)*u
                -0.0026813271604938273)*u+0.003472222222222222)*u+0.08333333333333333)+1.0);
    }


    // trapezoidal method Integral (integral double value) of the "expression" for an x from min to max in 100 steps
    public double integraltrap()
    {
        // Skips two characters, reads the limits, then re-parses the expression 101 times from the
        // saved position, with the end points weighted one half. Each pass leaves ipl after the
        // expression, where parsing resumes.
        double acum,min,h;
        int p,o;

        ipl=ipl+2;
        min=mpars(false);
        h=(mpars(false)-min)/100.0;
        p=ipl; //stores position because we will be evaluating x in the expression recursively in a loop

        acum=0;
        for (o=0; o<101; o++)
        {
            ipl=p;
            xpar=min+h*o;
            if (o==0 || o==100) acum=acum+mpars(false)*0.5;
            else
            {
                acum=acum+mpars(false);
            }
        }

        return acum*h;
    }


    // calculates the slope at x (derivative) of a function
    public double mslp()
    {
        // Central difference: (f(x0+h) - f(x0-h)) / 2h, with h = 5e-7, so 2h is the 1e-6 divisor.
        // xpar is left at x0+h.
        double x0,y0,y1,h;
        int i;

        x0=mpars(false);
        i=ipl;

        h=0.000001/2.0;
        xpar=x0-h;
        y0=mpars(false);
        ipl=i;
        xpar=x0+h;
        y1=mpars(false);

        return (y1-y0)/1e-6;
    }


    // difference of the expression between x0+dx and x0
    public double mdy0()
    {
       // dy0(x, dx, expr) = f(x+dx) - f(x); xpar ends at x+dx.
       double y0,y1,dx;
       int i;

       xpar=mpars(false);
       dx=mpars(false);
       i=ipl;
       y0=mpars(false);
       ipl=i;
       xpar=xpar+dx;
       y1=mpars(false);

       return y1-y0;
    }


    // looks for the point where the second difference of the expression changes sign
    public double mtp0()
    {
        // tp0(x0, x1, expr) scans in steps of (x1-x0)/1000 for a sign change of the second
        // difference y(x) - 2y(x-dx) + y(x-2dx).
        double x0,x1,eps1,eps2,y0,y1,y2,dx,dx2,m,i;
        int lasti,iter;
        boolean retry;

        x0=mpars(false);
        x1=mpars(false);

        dx=(x1-x0)/1000.0;
        lasti=ipl;
        eps2=1e-9;

        iter=0;
        while (true)
        {
            ipl=lasti;
            xpar=x0-dx;
            y0=mpars(false);
            ipl=lasti;
            dx2=2.0*dx;
            xpar=x0-dx2;
            y2=mpars(false);
            ipl=lasti;
            xpar=x0;
            m=Math.signum(mpars(false)-y0-(y0-y2));

            retry=false;
            for (i=x0; i<x1+1.0*dx; i=i+dx)
            {
                iter++;
                // The evaluation count spans all retries. Past 10000 the search stops with nerror
                // 501, as it does when no sign change is found.
                if (iter>10000)
                {
                    nerror=501;
                    return 0;
                }

                ipl=lasti;
                xpar=i;
                y1=mpars(false);
                eps1=y1-y0-(y0-y2);

                // change of sign

                if (m==Math.signum(eps1))
                {
                    m=Math.signum(eps1);
                    y2=y0;
                    y0=y1;

                    continue;
                }

                // The second difference is about f''·dx², so this accepts the point when |f''| is
                // below roughly 1e-9. The returned x is one step back.
                if (Math.abs(eps1)<eps2*dx*dx) // found
                {
                    return i-dx;
                }

                // second try with a finer step

                x1=i+1.0*dx;
                // Otherwise the scan restarts from two old steps before the change to one after
                // it, with a step ten times smaller.
                dx=dx/10.0;
                x0=i-dx2;
                retry=true;
                break;
            }

            if (!retry)
            {
                nerror=501;
                return 0;
            }
        }
    }


    // point where the derivative is zero, looking for a change of sign of the difference
    public double mdf0()
    {
        // df0(x0, x1, expr) steps by (x1-x0)/100 through the first difference. It returns once the
        // difference is below 1e-7·dx, a slope under 1e-7. At a sign change it rescans [i-2dx,
        // i+dx] with dx/10, and it gives nerror 501 after 10000 evaluations or with no change
        // found.
        double x0,x1,eps,y1,y2,dx,m,i;
        int lasti,iter;
        boolean retry;

        x0=mpars(false);
        x1=mpars(false);

        dx=(x1-x0)/100.0;
        lasti=ipl;

        iter=0;
        while (true)
        {
            ipl=lasti;
            xpar=x0-1.0*dx;
            y1=mpars(false);

            ipl=lasti;
            xpar=x0;
            m=Math.signum(mpars(false)-y1);

            retry=false;
            for (i=x0; i<x1+1.0*dx; i=i+dx)
            {
                iter++;
                if (iter>10000)
                {
                    nerror=501;
                    return 0;
                }

                ipl=lasti;
                xpar=i;
                y2=mpars(false);

                eps=y2-y1;

                if (Math.abs(eps)<0.0000001*dx) return i;

                if (m==Math.signum(eps))
                {
                    m=Math.signum(eps);
                    y1=y2;

                    continue;
                }

                // second try

                x0=i-2.0*dx;
                x1=i+1.0*dx;
                dx=dx/10.0;
                retry=true;
                break;
            }

            if (!retry)
            {
                nerror=501;
                return 0;
            }
        }
    }


    // finds a root (x for which expression = 0) looking for a change of sign
    public double mraices()
    {
        // root(x0, x1, expr) returns the first sample with |f| < 1e-8. At a sign change it rescans
        // [i-dx, i+dx] with dx/10. If x1 <= x0 no sample is taken and nerror becomes 502.
        double x0,x1,eps,y1,dx,m,i;
        int lasti,iter;
        boolean retry;

        x0=mpars(false);
        x1=mpars(false);

        dx=(x1-x0)/100.0;
        lasti=ipl;
        eps=0.00000001;

        iter=0;
        while (true)
        {
            ipl=lasti;
            xpar=x0;
            m=Math.signum(mpars(false));

            retry=false;
            for (i=x0; i<x1+1.0*dx; i=i+dx)
            {
                iter++;
                if (iter>10000)
                {
                    nerror=502;
                    return 0;
                }

                ipl=lasti;
                xpar=i;
                y1=mpars(false);

                if (Math.abs(y1)<eps) return i;

                if (m==Math.signum(y1))
                {
                    continue;
                }

                // second chance

                x0=i-1.0*dx;
                x1=i+1.0*dx;
                dx=dx/10.0;
                retry=true;
                break;
            }

            if (!retry)
            {
                nerror=502;
                return 0;
            }
        }
    }


    // method to calculate arc length of a curve
    public double lcurva()
    {
        // lc(xa, xb, expr) sums sqrt(1+(Δy/Δx)²)·dx over 1000 forward steps; xb <= xa gives 0.
        double xa,xb,distancia,dydx,dx,ri,rn;
        int lasti;

        xa=mpars(false);
        xb=mpars(false);

        lasti=ipl;

        dx=(xb-xa)/1000.0;

        ipl=lasti;
        xpar=xa;
        ri=mpars(false);

        distancia=0.0;

        while (xa<xb)
        {
            ipl=lasti;
            xa=xa+dx;
            xpar=xa;

            rn=mpars(false);
            dydx=(rn-ri)/dx;

            // l = int( sqrt(1+(dy/dx)^2))

            distancia=distancia+Math.sqrt(dydx*dydx+1.0);

            ri=rn;
        }

        return (distancia*dx);
    }


    // method to calculate integral using Simpson formula
    public double integralsimpson()
    {
        // ∫(a, b, expr) uses 100 subintervals, an even count as Simpson needs, with weights
        // 1,4,2,4,...,4,1. It is exact for cubics, so ∫(0,1,x*x) gives 1/3 up to rounding; b < a
        // gives the negated value.
        int i,o;
        double acum,min,width,mt;

        min=mpars(false);
        width=mpars(false)-min;
        mt=4;

        i=ipl; //backup position

        acum=0;
        for (o=0; o<101; o++)
        {
            ipl=i;
            xpar=min+width/100.0*o;
            if (o==0 || o==100) acum=acum+mpars(false);
            else
            {
                acum=acum+mpars(false)*mt;
                // The weight toggles only on interior points: odd samples get 4, even ones get 2.
                if (mt==4) mt=2;
                else mt=4;
            }
        }
        return width/3.0/100.0*acum;
    }


    // suma (x,y)
    public double suma(int x,int y) { // addi EMEM (x to y)

        // Sums emem[x..y] inclusive; callers pass nemem, which is the last index.
        double acum=0;
        int h;

        for (h=x; h<y+1; h++) acum=acum+AndrCalcx.emem[h];

        return acum;
    }


    // suma^2 (x,y)
    public double suma2(int x,int y) { // addi EMEM^2 (x to y)

        double acum=0;
        int h;

        for (h=x; h<y+1; h++) acum=acum+AndrCalcx.emem[h]*AndrCalcx.emem[h];

        return acum;
    }


    // average (x,y)
    public double mmedia(int x,int y) { // average EMEM (x to y)
        // Divides by the count, y-x+1.
        return suma(x,y)/(y-x+1);
    }


    // average^2 (x,y)
    public double mmedia2(int x,int y) { // average^2 EMEM (x to y)
        return suma2(x,y)/(y-x+1);
    }


    // standard deviation (x,y)
    public double desvn1(int x,int y) { // standard deviation EMEM (x to y) n-1

        // Sample deviation with divisor y-x, the count minus one, so a single value gives 0/0 =
        // NaN. For 2,4,4,4,5,5,7,9 the squared deviations sum to 32, giving √(32/7) ≈ 2.14.
        double u,acum=0;
        int h;

        u=mmedia(x,y); // average EMEM
        for (h=x; h<y+1; h++) acum=acum+(AndrCalcx.emem[h]-u)*(AndrCalcx.emem[h]-u);

        return Math.sqrt(acum/(y-x));
    }


    // standard deviation (x,y)
    public double desvn(int x,int y) { // standard deviation EMEM (x to y) n

        // Population deviation: the same 2,4,4,4,5,5,7,9 give √(32/8) = 2.
        double u,acum=0;
        int h;

        u=mmedia(x,y); // average EMEM
        for (h=x; h<y+1; h++) acum=acum+(AndrCalcx.emem[h]-u)*(AndrCalcx.emem[h]-u);

        return Math.sqrt(acum/(y-x+1));
    }


    //area polygon
    public double areapoly()
    {
        // mathmem holds x0,y0,x1,y1,...; with nmathmem as the last index there are (nmathmem+1)/2
        // vertices, and an odd trailing value is ignored. Fewer than 3 vertices give 0.
        double area=0.0;
        double x1[]=new double[40];
        double y1[]=new double[40];
        int n,i,j;

        n=(AndrCalcx.nmathmem+1)/2;
        if (n<3) return 0.0;

        j=0;

        for (i=0; i<n; i++)
        {
            x1[i]=AndrCalcx.mathmem[j++];
            y1[i]=AndrCalcx.mathmem[j++];
        }

        // shoelace formula
        j=n-1;
        // The area is signed: the square (0,0),(1,0),(1,1),(0,1), taken counterclockwise, gives
        // -1, and the reverse order gives 1.
        for (i=0; i<n; i++)
        {
            area=area+(x1[j]+x1[i])*(y1[j]-y1[i]);
            j=i;
        }
        return area/2.0;

    }


    // perimeter of the polygon
    public double peripoly()
    {
        // Sums the edges in order, plus the closing edge from the last vertex back to the first.
        double perimeter=0.0;
        int n,i;
        double dy,dx1;


        n=(AndrCalcx.nmathmem+1)/2;
        if (n<3) return 0.0;

        for (i=1; i<n; i++)
        {
            dx1=AndrCalcx.mathmem[i*2]-AndrCalcx.mathmem[(i-1)*2];
            dy=AndrCalcx.mathmem[i*2+1]-AndrCalcx.mathmem[(i-1)*2+1];
            perimeter=perimeter+Math.sqrt(dx1*dx1+dy*dy);


        }
        // distance between the last and the first vertex
        dx1=AndrCalcx.mathmem[(n)*2-2]-AndrCalcx.mathmem[0];
        dy=AndrCalcx.mathmem[(n)*2-1]-AndrCalcx.mathmem[1];
        perimeter=perimeter+Math.sqrt(dx1*dx1+dy*dy);

        return perimeter;

    }


    // geometric centroid of the polygon, the y coordinate goes to AndrCalcx.centroy
    public double centerpoly()
    {
        // This is the mean of the vertices, not the area centroid. Both coordinates are cut toward
        // zero to three decimals: (0,0),(3,0),(0,3) gives 1, with centroy 1.
        double sumx=0.0,sumy=0.0,x1,y1;
        int n,i;

        n=(AndrCalcx.nmathmem+1)/2;
        if (n<3) {
            AndrCalcx.centroy=0.0;
            return 0.0;
        }

        for (i=1; i<n; i++)
        {
            x1=AndrCalcx.mathmem[(i-1)*2];
            y1=AndrCalcx.mathmem[(i-1)*2+1];
            sumx=sumx+x1;
            sumy=sumy+y1;
        }
        // add the last vertex
        sumx=sumx+AndrCalcx.mathmem[(n)*2-2];
        sumy=sumy+AndrCalcx.mathmem[(n)*2-1];

        AndrCalcx.centroy=(int)(sumy/n*1000.0)/1000.0;

        return (int)(sumx/n*1000.0)/1000.0;

    }


    // angle poly at vertex xx, the first vertex is 0
    public double angpoly(int xx)
    {
        // Angle at vertex xx between the edges to its neighbours, wrapping at both ends. acos
        // keeps it within 0..180, so a reflex corner reads as 360 minus its angle. An out-of-range
        // xx or fewer than 3 vertices give 0, a repeated vertex gives NaN, and any corner of a
        // square gives 90.
        int n;
        double dx1,dx2,dy1,dy2;
        int ni,nj,nk;

        n=(AndrCalcx.nmathmem+1)/2;
        if (n<3 || xx>n-1 || xx<0) return 0.0;

        ni=(xx)*2;
        nj=(xx+1)*2;
        nk=xx*2;

        if (nj>=AndrCalcx.nmathmem+1) nj=nj-AndrCalcx.nmathmem-1;
        nk=nk-2; // previous vertex, the first one goes back to the last
        if (nk<0) nk=AndrCalcx.nmathmem+1+nk;

        dx1=AndrCalcx.mathmem[ni]-AndrCalcx.mathmem[nj];
        dy1=AndrCalcx.mathmem[ni+1]-AndrCalcx.mathmem[nj+1];
        dx2=AndrCalcx.mathmem[ni]-AndrCalcx.mathmem[nk];
        dy2=AndrCalcx.mathmem[ni+1]-AndrCalcx.mathmem[nk+1];

        return Math.abs(Math.acos((dx1*dx2+dy1*dy2)/(Math.sqrt(dx1*dx1+dy1*dy1)*Math.sqrt(dx2*dx2+dy2*dy2)))*180.0/Math.PI);

    }

}
